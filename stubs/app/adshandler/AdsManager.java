/*
 * Stand-in for the maker's ad and billing library, which no registry serves. It shows no ads:
 * banners and native ads are empty views, full-screen and exit ads do nothing, the ad start-up
 * always reports a failed ad, and remove-ads answers that nothing was bought.
 */
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

public class AdsManager {

	public interface AdsListener {
		void onAdFailed();

		void onAdClosed();
	}

	public void init(Activity activity) {
	}

	public void onAppLaunch(Activity activity) {
	}

	public void showExitAd(Activity activity) {
	}

	/** No ad loads here, so the listener hears onAdFailed, later, on the main thread. */
	public void initAds(Activity activity, final AdsListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed();
			}
		});
	}

	public void showFullAds(Activity activity, boolean forced) {
	}

	public View getBannerView(Activity activity) {
		return new LinearLayout(activity);
	}

	public View createNativeAdView(Activity activity) {
		return new LinearLayout(activity);
	}

	/** Billing is not reached here: the answer is always that ads have not been removed. */
	public void showRemoveAds(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Remove Ads")
				.setMessage("Not purchased: ads stay on.")
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void showAboutUs(Activity activity) {
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(activity).setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
				.setMessage("Version " + version)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
