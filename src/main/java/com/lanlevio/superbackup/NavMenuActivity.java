/*
 * Runs the navigation menu screen, with each row and the back button routed to one onClick
 * handler. Every click shows a full-screen ad first, then picks an action by comparing the view's
 * identity. The backup-type rows open AllBackupActivity with a title string id and a numeric type.
 * Choosing a language takes two dialogs: a single-choice picker, then a confirmation that saves
 * the index and restarts MainLauncher. The banner ad is added only when AppUtils reports a network
 * connection at creation time.
 */
package com.lanlevio.superbackup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.links.AppActions;
import app.adshandler.AdPromoHelper;
import app.adshandler.AdsManager;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;

public class NavMenuActivity extends AppCompatActivity implements View.OnClickListener {
	private LinearLayout removeAdsLayout;
	private LinearLayout playlistLayout;
	private LinearLayout bookmarksLayout;
	private LinearLayout settingsLayout;
	private LinearLayout languageLayout;
	private LinearLayout rateUsLayout;
	private LinearLayout moreAppsLayout;
	private LinearLayout shareLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout appLockLayout;

	private LinearLayout aboutUsLayout;
	private ImageButton backButton;
	private AppPreferences appPreference;
	AdsManager adsManager;
	LinearLayout adsBannerLayout;
	private String[] languages;
	/**
	 * Kept as a field so the confirmation dialog in changeLanguage can close the picker too.
	 */
	private AlertDialog languageDialog;
	AppActions appLinks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawable_menu_new);
		appPreference = AppPreferences.getInstance(this);

		appLinks = new AppActions();

		languages = getResources().getStringArray(R.array.languages_arr);

		removeAdsLayout = (LinearLayout) findViewById(R.id.nav_remove_ads);
		playlistLayout = (LinearLayout) findViewById(R.id.nav_playlistbck);
		bookmarksLayout = (LinearLayout) findViewById(R.id.nav_bookmrk);
		settingsLayout = (LinearLayout) findViewById(R.id.nav_setting);
		languageLayout = (LinearLayout) findViewById(R.id.nav_language);
		rateUsLayout = (LinearLayout) findViewById(R.id.nav_rate_us);
		moreAppsLayout = (LinearLayout) findViewById(R.id.nav_more_apps);
		shareLayout = (LinearLayout) findViewById(R.id.nav_share);
		feedbackLayout = (LinearLayout) findViewById(R.id.nav_feedback);
		appLockLayout = (LinearLayout) findViewById(R.id.nav_app_lock);

		aboutUsLayout = (LinearLayout) findViewById(R.id.nav_Aboutus);

		backButton = (ImageButton) findViewById(R.id.btn_bck);

		removeAdsLayout.setOnClickListener(this);
		playlistLayout.setOnClickListener(this);
		bookmarksLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		languageLayout.setOnClickListener(this);
		rateUsLayout.setOnClickListener(this);
		moreAppsLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		appLockLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		adsManager = new AdsManager();

		// The banner layout is looked up only in this branch, so adsBannerLayout stays null
		// without a connection.
		if (AppUtils.isNetworkConnected(this)) {
			adsBannerLayout = (LinearLayout) findViewById(R.id.adsbanner);
			adsBannerLayout.setVisibility(View.VISIBLE);
			adsBannerLayout.addView(new AdsManager().getBannerView(this));
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null when no network is active; both that case and a
		// network that is not connected give false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Runs before the dispatch, so the ad call comes even for the back button.
		adsManager.showFullAds(this, false);
		// Each branch compares view identity against the fields set in onCreate; a view not listed
		// only triggers the ad call.
		if (v == removeAdsLayout) {
			if (isNetworkAvailable(this)) {
				adsManager.showRemoveAds(this);
			} else {
				Toast.makeText(this, "Internet connection is required", Toast.LENGTH_SHORT).show();
			}
		} else if (v == playlistLayout) {
			// The second argument is a numeric type code passed through unchanged to
			// AllBackupActivity.
			openScreen(R.string.playlists, 5);
		} else if (v == backButton) {
			finish();
		} else if (v == bookmarksLayout) {
			openScreen(R.string.bookmarks, 1);
		} else if (v == settingsLayout) {
			openScreen(R.string.settings, 6);
		} else if (v == languageLayout) {
			showLanguageDialog();
		} else if (v == rateUsLayout) {
			new AdPromoHelper().showRateDialog(this,
					(getResources().getDrawable(R.drawable.ic_launcher)), false);
		} else if (v == moreAppsLayout) {
			appLinks.showMoreApps(this);
		} else if (v == shareLayout) {
			appLinks.shareApp(this);
		} else if (v == feedbackLayout) {
			appLinks.sendFeedback(this);
		} else if (v == aboutUsLayout) {
			adsManager.showAboutUs(this);
		} else if (v == appLockLayout) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.example.applock"));
			// NEW_TASK lets the store page open as its own task, apart from this activity's stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	private void showLanguageDialog() {
		// The current language index preselects the radio item; picking any item, even the current
		// one, goes straight to the confirmation.
		languageDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.language))
				.setSingleChoiceItems(languages, appPreference.getAppLang(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index into languages and is saved as-is by
								// setAppLang.
								changeLanguage(which);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();

		languageDialog.show();
	}

	/**
	 * AllBackupActivity reads these two extras under the keys "nameid" and "id".
	 */
	private void openScreen(int nameId, int id) {
		Intent intent = new Intent(this, AllBackupActivity.class);
		intent.putExtra("nameid", nameId);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	private void changeLanguage(final int languageIndex) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.phone_restart_alert))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								System.out
										.println("NavMenuActivity.onClick........"
												+ languageIndex);
								// The index is saved before the restart, so MainLauncher starts
								// with the new setting.
								appPreference.setAppLang(languageIndex);
								// languageDialog is always set here, because changeLanguage is
								// reached only from that dialog's item listener.
								languageDialog.dismiss();
								dialog.dismiss();
								Intent intent = new Intent(
										NavMenuActivity.this,
										MainLauncher.class);
								// CLEAR_TOP removes the activities above an existing MainLauncher
								// so the app restarts from it.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}
}
