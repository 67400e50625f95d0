/*
 * Main screen of the backup app. On creation it applies the saved language and storage folder,
 * starts any scheduled exports that are due, adds an ad banner, and routes taps from its tiles and
 * side drawer to other screens or store pages. Two gauges animate usage percentages: worker
 * threads step the ramProgress and cacheProgress fields and post messages to a main-thread
 * Handler, which copies each field into its arc. Tapping the cache gauge runs CleanRamTask, which
 * ends by replaying that gauge. A profile picture can be picked from the gallery, shrunk and
 * saved, and its path is stored so later launches show it.
 */
package com.lanlevio.superbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AdPromoHelper;
import app.adshandler.AdsManager;
import app.links.AppActions;

import com.lanlevio.superbackup.appbackup.AppBackupActivity;
import com.lanlevio.superbackup.systembackup.exporter.ExportTask;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;
import com.lanlevio.superbackup.util.CircleImageView;
import com.lanlevio.superbackup.util.SeekArc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
	private LinearLayout moreLayout;
	private LinearLayout backupContactLayout;
	private LinearLayout backupSmsLayout;
	private LinearLayout backupCallLogLayout;
	private LinearLayout settingsLayout;
	private LinearLayout backupAppLayout;
	private LinearLayout homeLayout;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout leftDrawer;
	private TextView txtBackupContact;
	private TextView txtBackupSms;
	private TextView txtBackupCallLog;
	private TextView txtSetting;
	private TextView txtBackupApp;
	private TextView txtHome;
	private TextView txtMore;
	private CircleImageView userImage;
	private TextView txtSpace;
	public final static int sdkVersion = android.os.Build.VERSION.SDK_INT;
	private SeekArc ramArc, cacheArc;
	private int ramProgress, cacheProgress;
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views. Message 0 copies ramProgress into the RAM arc and message 1 copies cacheProgress into
	 * the cache arc. Message 2 ends a clean: it hides the spinner, replays the cache gauge and
	 * shows a toast. The field is read when the message is handled, so queued messages may all
	 * show the latest value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ramArc.setProgress(ramProgress);
			} else if (msg.what == 1) {
				cacheArc.setProgress(cacheProgress);
			} else if (msg.what == 2) {
				cleanProgress.setVisibility(View.GONE);
				startCacheAnimation();
				AppUtils.showToast(MainActivity.this, "Ram Cleaned");
			}
		}
	};

	private TextView ramProgressText, cacheProgressText;

	private ProgressBar cleanProgress;

	private Bitmap pickedBitmap;

	/**
	 * Set once the gauges have started, so later resumes of this instance don't run the animations
	 * again.
	 */
	private boolean initialized = false;

	private Toast slowToast;

	private CountDownTimer slowTimer;

	private ImageView menuIcon;

	private TextView txtSettings, txtRateApp, txtMoreApp, txtFeedback,
			txtShareApp, txtApplock, txtLanguage, txtRemoveAds;

	private AlertDialog languageDialog;
	private String[] languageNames;
	public static File backupDir;
	public final static Uri smsUri = Uri.parse("content://sms");
	public static boolean appFlag = false;
	public static String appIdentifier = "SAMPLECO_SUPER_BACKUP";
	public static String appCode = "04_CP";
	AppActions appActions;
	AdsManager adsManager;

	private AppPreferences appPreference;

	/**
	 * Opens the gallery picker; onActivityResult handles only request code 101.
	 */
	private View.OnClickListener pickImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, 101);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because the window refuses feature
		// requests once content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		appPreference = AppPreferences.getInstance(this);
		// The stored language index is applied before the layout is inflated below.
		AppUtils.setAppLanguage(AppUtils.getLanguageCode(appPreference.getAppLang()),
				MainActivity.this);
		languageNames = getResources().getStringArray(R.array.languages_arr);
		setContentView(R.layout.main);

		appActions = new AppActions();
		initViews();

		// The backup folder comes from the saved storage location and is set before the scheduled
		// exports start.
		MainLauncher.backupDir = new File(AppPreferences.getInstance(this).getStorageLocation());
		runScheduledExports();

		// The launch counter rises on every create. The slow-phone toast shows on launches 1 to 5
		// and after that on every tenth, e.g. 10, 20, 30.
		appPreference.setAppCount(appPreference.getAppCount() + 1);

		if (appPreference.getAppCount() <= 5 || appPreference.getAppCount() % 10 == 0)
			showSlowPhoneToast();

		startService(new Intent(this, PasswordService.class));
		initAds(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (!initialized) {
			startRamAnimation();
			startCacheAnimation();
			initialized = true;
		}
	}

	/**
	 * Builds the toast from a custom layout and places it 40 pixels above center. The timer ticks
	 * about once a second for five seconds and re-shows the toast on each tick, which keeps it up
	 * longer than one LENGTH_LONG showing.
	 */
	private void showSlowPhoneToast() {
		LayoutInflater infater = LayoutInflater.from(MainActivity.this);

		View layoutView = infater.inflate(R.layout.toastlayout, null);
		TextView txtToast = (TextView) layoutView.findViewById(R.id.txt);
		txtToast.setText(getString(R.string.phone_slow));
		slowToast = new Toast(MainActivity.this);
		slowToast.setGravity(Gravity.CENTER, 0, -40);

		slowToast.setDuration(Toast.LENGTH_LONG);
		slowToast.setView(layoutView);
		slowTimer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				slowToast.show();
			}

			@Override
			public void onFinish() {
				slowTimer.cancel();
			}
		}.start();

	}

	private void initViews() {
		Typeface textTypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/main.ttf");
		userImage = (CircleImageView) findViewById(R.id.user_image);
		String imagePath = AppPreferences.getInstance(this)
				.getUserImagePath();
		menuIcon = (ImageView) findViewById(R.id.imageView_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		backupContactLayout = (LinearLayout) findViewById(R.id.backup_contact);
		backupSmsLayout = (LinearLayout) findViewById(R.id.backup_sms);
		backupCallLogLayout = (LinearLayout) findViewById(R.id.backup_call_log);
		settingsLayout = (LinearLayout) findViewById(R.id.backup_settings);
		backupAppLayout = (LinearLayout) findViewById(R.id.backup_app);
		homeLayout = (LinearLayout) findViewById(R.id.backup_home);
		moreLayout = (LinearLayout) findViewById(R.id.backup_more);

		txtBackupContact = (TextView) findViewById(R.id.txt_backup_contact);
		txtBackupSms = (TextView) findViewById(R.id.txt_backup_sms);
		txtBackupCallLog = (TextView) findViewById(R.id.txt_backup_call_log);
		txtSetting = (TextView) findViewById(R.id.txt_setting);
		txtBackupApp = (TextView) findViewById(R.id.txt_backup_app);
		txtHome = (TextView) findViewById(R.id.txt_home);
		txtMore = (TextView) findViewById(R.id.txt_more);
		txtSpace = (TextView) findViewById(R.id.txt_space);
		// Shows two storage figures from AppUtils, each formatted as a size, joined by a slash.
		txtSpace.setText(AppUtils.formatFileSize(AppUtils.getExternalStorageStat(1))
				+ "/"
				+ AppUtils
						.formatFileSize(AppUtils.getExternalStorageStat(3)));

		leftDrawer = (RelativeLayout) findViewById(R.id.leftdrawer);
		txtSettings = (TextView) findViewById(R.id.txt_settings);
		txtRateApp = (TextView) findViewById(R.id.txt_rate_app);
		txtMoreApp = (TextView) findViewById(R.id.txt_more_app);
		txtFeedback = (TextView) findViewById(R.id.txt_feedback);
		txtShareApp = (TextView) findViewById(R.id.txt_share_app);
		txtApplock = (TextView) findViewById(R.id.txt_applock);
		txtRemoveAds = (TextView) findViewById(R.id.removeads);
		txtLanguage = (TextView) findViewById(R.id.txt_language);

		ramArc = (SeekArc) findViewById(R.id.seekArc);
		ramProgressText = (TextView) findViewById(R.id.seekArcProgress);

		cacheArc = (SeekArc) findViewById(R.id.seekArc2);
		cleanProgress = (ProgressBar) findViewById(R.id.clean_progress);
		cacheProgressText = (TextView) findViewById(R.id.seekArcProgress2);

		menuIcon.setOnClickListener(this);
		backupContactLayout.setOnClickListener(this);
		backupSmsLayout.setOnClickListener(this);
		backupCallLogLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		leftDrawer.setOnClickListener(this);
		txtSettings.setOnClickListener(this);
		backupAppLayout.setOnClickListener(this);
		homeLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		cacheArc.setOnClickListener(this);

		txtRateApp.setOnClickListener(this);
		txtMoreApp.setOnClickListener(this);
		txtFeedback.setOnClickListener(this);
		txtShareApp.setOnClickListener(this);
		txtApplock.setOnClickListener(this);
		txtRemoveAds.setOnClickListener(this);
		txtLanguage.setOnClickListener(this);

		ramProgressText.setTypeface(textTypeFace);
		cacheProgressText.setTypeface(textTypeFace);
		txtBackupContact.setTypeface(textTypeFace);
		txtBackupSms.setTypeface(textTypeFace);
		txtBackupCallLog.setTypeface(textTypeFace);
		txtSetting.setTypeface(textTypeFace);
		txtBackupApp.setTypeface(textTypeFace);
		txtHome.setTypeface(textTypeFace);
		txtMore.setTypeface(textTypeFace);

		txtHome.setSelected(true);

		// Arc progress counts thirds of a percent, because the animations use the used percentage
		// times three. The label divides by three, so progress 120 shows 40.
		ramArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean fromUser) {
				ramProgressText.setText(String.valueOf((progress / 3)));

			}
		});
		cacheArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean fromUser) {
				cacheProgressText.setText(String.valueOf(progress / 3));
			}
		});

		userImage.setOnClickListener(pickImageListener);

		// A stored path of "NA" or an empty string means no picture was saved. Otherwise the file
		// is decoded with a size hint of 128 and cropped to 160 by 160.
		if (imagePath != null && !imagePath.equalsIgnoreCase("NA")
				&& !imagePath.equalsIgnoreCase(""))
			userImage.setImageBitmap(ThumbnailUtils.extractThumbnail(
					AppUtils.decodeSampledBitmap(new File(imagePath),
							128),
					128 + 32, 128 + 32));

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		// The drawer takes four fifths of the screen width: on a 1080-pixel screen that is 1080 -
		// 216 = 864 pixels.
		leftDrawer.getLayoutParams().width = screenWidth - (screenWidth / 5);
	}

	/**
	 * Resets and styles the RAM arc, then counts up on a worker thread. At 40 percent used,
	 * toProgress is 120, so 120 steps of 8 ms take about a second. Each step increments
	 * ramProgress and posts message 0.
	 */
	private void startRamAnimation() {
		ramArc.setProgress(0);
		ramArc.setArcWidth(10);
		ramArc.setProgressWidth(8);
		ramArc.setRoundedEdges(true);
		ramArc.setTouchInSide(false);
		ramArc.invalidate();

		new Thread(new Runnable() {
			@Override
			public void run() {
				int toProgress = AppUtils
						.getDataUsedPercent() * 3;
				for (int i = 0; i < toProgress; i++) {
					ramProgress++;

					try {
						Thread.sleep(8);

						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	/**
	 * Works like startRamAnimation, but uses AppUtils.getUsedMemoryPercent, 7 ms steps and message
	 * 1. It runs on first resume and again after each clean.
	 */
	private void startCacheAnimation() {

		cacheArc.setProgress(0);
		cacheArc.setArcWidth(10);
		cacheArc.setProgressWidth(8);
		cacheArc.setRoundedEdges(true);
		cacheArc.setTouchInSide(false);
		cacheArc.invalidate();

		new Thread(new Runnable() {
			@Override
			public void run() {
				int toProgress = AppUtils.getUsedMemoryPercent(MainActivity.this) * 3;

				// Each step sets its own value, so a second run started meanwhile can't add to it.
				for (int i = 0; i < toProgress; i++) {
					cacheProgress = i + 1;
					try {
						Thread.sleep(7);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from pickImageListener is handled. The picture is cropped to
		// 160 by 160 and shown at once. When it isn't null, it is also saved as a JPEG, and the
		// path is stored so initViews can reload it.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			pickedBitmap = getPickedBitmap(data);
			pickedBitmap = ThumbnailUtils.extractThumbnail(pickedBitmap, 128 + 32,
					128 + 32);
			userImage.setImageBitmap(pickedBitmap);
			if (pickedBitmap != null) {
				String imagePath = AppUtils.saveBitmapAsJpeg(pickedBitmap,
					".allbackup", "user_profile.jpg");
				AppPreferences.getInstance(MainActivity.this)
						.setUserImagePath(imagePath);
			}
		}
	}

	private Bitmap loadThumbnail(String filePath, int width, int height) {
		return AppUtils.decodeSampledBitmap(new File(filePath),
				128);
	}

	private Bitmap getPickedBitmap(Intent data) {
		// A picture without a file path (a cloud gallery, say) is not picked.
		String filePath = AppUtils.getFilePath(this, data.getData());

		Bitmap bitmap = filePath == null ? null : loadThumbnail(filePath, 0, 0);
		return bitmap;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only with the drawer closed does it leave the screen.
		if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
			mDrawerLayout.closeDrawer(leftDrawer);
		} else
			super.onBackPressed();
	}

	/**
	 * Lists languageNames with the stored index checked. Picking an entry changes nothing until OK
	 * is pressed in confirmLanguageChange.
	 */
	private void showLanguageDialog() {
		languageDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.language))
				.setSingleChoiceItems(languageNames,
						appPreference.getAppLang(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								confirmLanguageChange(which);

							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		languageDialog.show();
	}

	private void confirmLanguageChange(final int which) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.phone_restart_alert))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which1) {
								// Only OK stores the new index and closes both dialogs. The
								// language is applied in onCreate, so the change takes effect the
								// next time this activity is created.
								appPreference.setAppLang(which);
								languageDialog.dismiss();
								dialog.dismiss();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Every tap on any view registered here first asks the ad manager for a full-screen ad,
		// before the branches below run.
		adsManager.showFullAds(this, false);
		if (v == menuIcon) {
			if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
				mDrawerLayout.closeDrawer(leftDrawer);
			} else
				mDrawerLayout.openDrawer(leftDrawer);

		} else if (v == backupCallLogLayout) {
			// The type numbers 2, 8 and 3 are the same ones runScheduledExports uses for call
			// logs, contacts and SMS.
			openBackup(R.string.calllogs, 2);
		} else if (v == backupContactLayout) {
			openBackup(R.string.contacts, 8);
		} else if (v == settingsLayout) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (v == backupSmsLayout) {
			openBackup(R.string.smsmessages, 3);
		} else if (v == txtSettings) {
			mDrawerLayout.closeDrawer(leftDrawer);
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (v == backupAppLayout) {
			mDrawerLayout.closeDrawer(leftDrawer);
			startActivity(new Intent(this, AppBackupActivity.class));
		} else if (v == homeLayout) {

		} else if (v == moreLayout) {

			startActivity(new Intent(this, NavMenuActivity.class));
		} else if (v == cacheArc) {

			cacheProgress = 0;
			new CleanRamTask().execute();

		} else if (v == txtRateApp) {

			appActions.rateApp(this);

		} else if (v == txtMoreApp) {

			appActions.showMoreApps(this);

		} else if (v == txtFeedback) {

			appActions.sendFeedback(this);

		} else if (v == txtShareApp) {

			appActions.shareApp(this);

		} else if (v == txtLanguage) {
			showLanguageDialog();
		} else if (v == txtShareApp) {

			appActions.shareApp(this);

		} else if (v == txtApplock) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=pnd.app2.vault5"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v == txtRemoveAds) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.lanlevio.superbackup_pro"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * onPreExecute zeroes cacheProgress and shows the spinner on the main thread. doInBackground
	 * asks AppUtils to kill background apps. onPostExecute then starts the delayed finish.
	 */
	private class CleanRamTask extends AsyncTask<Void, Void, Void> {
		private List<PackageInfo> pkgAppsList = new ArrayList<PackageInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			cacheProgress = 0;
			cleanProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			AppUtils
					.killBackgroundApps(MainActivity.this);

			for (PackageInfo pkgInfo : pkgAppsList) {
				boolean isSystemApp = AppUtils
						.isSystemApp(pkgInfo);
				if (!isSystemApp) {
					try {
						AppUtils.killApp(MainActivity.this,
								pkgInfo.packageName);
					} catch (Exception e) {
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The three-second wait runs on its own thread so the UI isn't blocked. Message 2 then
			// hides the spinner and replays the cache gauge with the new value.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						Thread.sleep(3000);

						handler.sendEmptyMessage(2);

					} catch (Exception e) {
					}
				}
			};
			thread.start();
		}

	}

	/**
	 * Opens AllBackupActivity with the label resource id under "nameid" and the backup type under
	 * "id".
	 */
	private void openBackup(int labelId, int backupType) {
		Intent i = new Intent(MainActivity.this, AllBackupActivity.class);
		i.putExtra("nameid", labelId);
		i.putExtra("id", backupType);
		startActivity(i);

	}

	/**
	 * Checks each backup type in turn and runs only from onCreate. A stored time of 0 means auto
	 * backup is off for that type. Otherwise, once the time since the last run reaches the period
	 * for its schedule, an export starts and the time is reset. With a one-day period, a last run
	 * 25 hours ago triggers an export, while 23 hours waits for a later launch.
	 */
	private void runScheduledExports() {
		if (appPreference.getAutoBackupTime(8) != 0) {
			long contactExportPeriod = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(8));
			if (System.currentTimeMillis() - appPreference.getAutoBackupTime(8) >= contactExportPeriod) {
				new ExportTask(null, null, this, 8).execute();
				// The time is stamped when the export is started, not when it finishes.
				appPreference.setAutoBackupTime(8, System.currentTimeMillis());
			}
		}

		if (appPreference.getAutoBackupTime(3) != 0) {
			long smsExportPeriod = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(3));
			if (System.currentTimeMillis() - appPreference.getAutoBackupTime(3) >= smsExportPeriod) {
				new ExportTask(null, null, this, 3).execute();
				appPreference.setAutoBackupTime(3, System.currentTimeMillis());
			}
		}

		if (appPreference.getAutoBackupTime(2) != 0) {
			long callLogExportPeriod = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(2));
			if (System.currentTimeMillis() - appPreference.getAutoBackupTime(2) >= callLogExportPeriod) {
				new ExportTask(null, null, this, 2).execute();
				appPreference.setAutoBackupTime(2, System.currentTimeMillis());
			}
		}

		if (appPreference.getAutoBackupTime(5) != 0) {
			long playlistExportPeriod = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(5));
			if (System.currentTimeMillis() - appPreference.getAutoBackupTime(5) >= playlistExportPeriod) {
				new ExportTask(null, null, this, 5).execute();
				appPreference.setAutoBackupTime(5, System.currentTimeMillis());
			}
		}
		if (appPreference.getAutoBackupTime(1) != 0) {
			long bookmarkExportPeriod = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(1));
			if (System.currentTimeMillis() - appPreference.getAutoBackupTime(1) >= bookmarkExportPeriod) {
				new ExportTask(null, null, this, 1).execute();
				appPreference.setAutoBackupTime(1, System.currentTimeMillis());
			}
		}

		if (appPreference.getAutoBackupTime(6) != 0) {
			long settingsExportPeriod = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(6));
			if (System.currentTimeMillis() - appPreference.getAutoBackupTime(6) >= settingsExportPeriod) {
				new ExportTask(null, null, this, 6).execute();
				appPreference.setAutoBackupTime(6, System.currentTimeMillis());
			}
		}

	}

	AdPromoHelper adHelper;
	LinearLayout adsBannerLayout;

	AppActions appHelper;

	/**
	 * Creates the ad helpers and adds a banner to the adsbanner layout. It must run after
	 * setContentView, and onClick relies on the adsManager set here.
	 */
	public void initAds(Activity activity) {
		
		adsManager = new AdsManager();
		adsBannerLayout = (LinearLayout) findViewById(R.id.adsbanner);
		adHelper = new AdPromoHelper();
		appHelper = new AppActions();
		adsBannerLayout.addView(new AdsManager().getBannerView(this));
	
	}

}
