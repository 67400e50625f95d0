/*
 * Stand-in for the maker's promotion helper, which no registry serves: the rate dialog asks the
 * user to rate the app and opens its store page.
 */
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import app.links.AppActions;

public class AdPromoHelper {

	/**
	 * @param finishOnClose whether the activity closes with the dialog
	 */
	public void showRateDialog(final Activity activity, Drawable icon, final boolean finishOnClose) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setIcon(icon).setTitle("Rate Us")
				.setMessage("Enjoying the app? Please rate it.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new AppActions().rateApp(activity);
					}
				}).setNegativeButton("Later", null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (finishOnClose) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}
}
