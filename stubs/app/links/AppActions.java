/*
 * Stand-in for the maker's link helper, which no registry serves: store page, more apps, share
 * and feedback as real intents, and the terms row of the first launch.
 */
package app.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

public class AppActions {

	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

	public void showMoreApps(Context context) {
		open(context, new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/search?q=" + context.getPackageName())));
	}

	public void rateApp(Context context) {
		open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + context.getPackageName())));
	}

	public void shareApp(Context context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, appName(context));
		share.putExtra(Intent.EXTRA_TEXT, "Try " + appName(context) + ": " + STORE_PAGE + context.getPackageName());
		open(context, Intent.createChooser(share, "Share"));
	}

	public void sendFeedback(Context context) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		mail.putExtra(Intent.EXTRA_SUBJECT, appName(context) + " Feedback");
		open(context, mail);
	}

	/** The terms row shows on the first launch only. */
	public void setupTermsLayout(Activity activity, LinearLayout termsLayout, boolean firstLaunch) {
		termsLayout.setVisibility(firstLaunch ? View.VISIBLE : View.GONE);
	}

	private static String appName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	private static void open(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
