/*
 * Runs the app's home screen: it applies the saved language, wires the dashboard tiles and drawer
 * rows to one click dispatcher, and opens backup screens by passing a label resource and a numeric
 * backup type to AllBackupActivity. During creation it also starts any overdue scheduled exports,
 * counts launches, registers earlier export files with the media store once, and sets up ads. Two
 * arcs are animated by worker threads that raise shared progress fields and post what-codes 0 and
 * 1 to a main-thread Handler; code 2 ends a RAM-clean run and replays the clean arc. A
 * gallery-picked profile picture is thumbnailed, saved, and its path kept in preferences.
 */
package com.lanlevio.superbackup;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AdPromoHelper;
import app.adshandler.AdsManager;
import app.links.AppActions;

import com.lanlevio.superbackup.appbackup.AppBackupActivity;
import com.lanlevio.superbackup.systembackup.exporter.ExportTask;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;
import com.lanlevio.superbackup.util.SeekArc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the drawer listener and the click listener for every tile and drawer row, so
 * onClick tells them apart by comparing the clicked view with the stored fields.
 */
public class MainLauncher extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


	public static final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Set to this activity in onCreate, so it holds the most recently created instance.
	 */
	static AppCompatActivity sInstance;

	public static boolean isPending = false;
	private LinearLayout backupContactButton;
	private LinearLayout backupSmsButton;
	private LinearLayout backupCallLogButton;
	private LinearLayout backupSettingsButton;
	private LinearLayout backupAppButton;
	private LinearLayout backupHomeButton;
	private LinearLayout backupMoreButton;

	TextView  settingsText;

	AppActions promoLinks;
	private ImageView userImage;
	private LinearLayout removeAdsItem;
	private LinearLayout playlistBackupItem;
	private LinearLayout bookmarkItem;
	private LinearLayout settingItem;
	private LinearLayout languageItem;
	private LinearLayout rateUsItem;
	private LinearLayout moreAppsItem;
	private LinearLayout shareItem;
	private LinearLayout feedbackItem;
	private LinearLayout appLockItem;
	private LinearLayout aboutUsItem;

	TextView moreText;
	TextView homeText;
	/**
	 * Set in initialize from the stored storage location and read by scanBackupFiles; being
	 * static, it is shared by every instance.
	 */
	public static File backupDir;


	private Bitmap profileBitmap;

	private SeekArc progressArc;
	private SeekArc cleanArc;
	private TextView progressArcText;
	private TextView cleanArcText;
	/**
	 * Written by worker threads in the arc animations and read on the main thread when the handler
	 * receives messages 0 and 1.
	 */
	private int memoryProgress;
	private int cleanProgress;
	private ProgressBar cleanProgressBar;
	private Toast slowToast;
	private CountDownTimer slowTimer;
	private String[] languageNames;
	private AlertDialog languageDialog;
	private AppPreferences appPreference;
	/**
	 * Guards onPostResume so the arcs animate only on the first resume of this instance, not each
	 * time the screen comes back.
	 */
	private boolean initialized = false;
	/**
	 * Moves worker-thread progress onto the UI: what 0 copies memoryProgress to the memory arc, 1
	 * copies cleanProgress to the clean arc, and 2, posted three seconds after a RAM clean, hides
	 * the spinner, replays the clean arc and shows a toast. Any other code is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressArc.setProgress(memoryProgress);
			} else if (msg.what == 1) {
				cleanArc.setProgress(cleanProgress);
			} else if (msg.what == 2) {
				cleanProgressBar.setVisibility(View.GONE);
				animateCleanArc();
				AppUtils.showToast(MainLauncher.this, "Ram Cleaned");
			}
		}
	};

	public static final Uri smsUri = Uri.parse("content://sms");
	public static String shareAllTag = "ShareAll_CP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The saved language is applied before setContentView, so the layout is inflated only
		// after the language has been set.
		AppUtils.setAppLanguage(AppUtils.getLanguageCode(AppPreferences.getInstance(this).getAppLang()), this);
		setContentView(R.layout.main_launcher);


		removeAdsItem= (LinearLayout)findViewById(R.id.nav_remove_ads);
		playlistBackupItem= (LinearLayout)findViewById(R.id.nav_playlistbck);
		bookmarkItem= (LinearLayout)findViewById(R.id.nav_bookmrk);
		settingItem= (LinearLayout)findViewById(R.id.nav_setting);
		languageItem=(LinearLayout)findViewById(R.id.nav_language);
		rateUsItem= (LinearLayout)findViewById(R.id.nav_rate_us);
		moreAppsItem=(LinearLayout)findViewById(R.id.nav_more_apps);
		shareItem=(LinearLayout)findViewById(R.id.nav_share);
		feedbackItem= (LinearLayout)findViewById(R.id.nav_feedback);
		appLockItem= (LinearLayout)findViewById(R.id.nav_app_lock);
		aboutUsItem=(LinearLayout)findViewById(R.id.nav_Aboutus);
		// Every drawer row uses this activity as its listener, so each new row also needs a branch
		// in onClick.
		removeAdsItem.setOnClickListener(this);
		playlistBackupItem.setOnClickListener(this);
		bookmarkItem.setOnClickListener(this);
		settingItem.setOnClickListener(this);
		languageItem.setOnClickListener(this);
		rateUsItem.setOnClickListener(this);
		moreAppsItem.setOnClickListener(this);
		shareItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		appLockItem.setOnClickListener(this);
		aboutUsItem.setOnClickListener(this);


		sInstance = this;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(0);
		}


        // The floating button only shows a Snackbar whose action has no listener.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

		navigationView.setNavigationItemSelectedListener(this);

		userImage = (ImageView) navigationView.findViewById(R.id.user_image);
		// initialize has to run before scanBackupFiles, because it sets appPreference and
		// backupDir, which the scan reads.
		initialize();

		scanBackupFiles();
		// A fresh AdsManager is made for this call; it is not the adsManager field that onClick
		// uses.
		AdsManager a=new AdsManager();
		a.onAppLaunch(MainLauncher.this);
	}



	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("MainLauncher.onResume");
	}

	private void initialize() {



		appPreference = AppPreferences.getInstance(this);
		System.out.println("MainLauncher.initialize........"+appPreference.getAppLang());
		languageNames = getResources().getStringArray(R.array.languages_arr);
		appLinks = new AppActions();
		setupViews();

		backupDir = new File(AppPreferences.getInstance(this).getStorageLocation());
		runScheduledExports();
		// The launch counter is raised on every creation, including the restart that follows a
		// language change.
		appPreference.setAppCount(appPreference.getAppCount() + 1);
		// The slow-phone toast appears on launches one to five and then on every tenth launch: a
		// count of 6 or 11 skips it, while 10 or 20 shows it, and only when getRamUse is true.
		if (appPreference.getAppCount() <= 5 || appPreference.getAppCount() % 10 == 0) {
			if (AppPreferences.getInstance(this).getRamUse()) {
				showSlowPhoneToast();
			}
		}
		startService(new Intent(this, PasswordService.class));
		initAds();
	}

	AppActions appLinks;

	@Override
	public void onBackPressed() {
		// Handle open/close of Navigation Drawer
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back never finishes the activity by itself: an open drawer is only closed; otherwise the
		// exit dialog opens, its Exit button being the way out, and the exit ad is requested at
		// the same time.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			showExitDialog("Want to Exit from App?");
			AdsManager a=new AdsManager();
			a.showExitAd(MainLauncher.this);
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);


		// Returning false leaves the tapped menu item unmarked as selected; only the drawer is
		// closed.
		return false;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The flag keeps later resumes, such as returning from a backup screen, from restarting
		// both animations.
		if (!initialized) {
			animateMemoryArc();
			animateCleanArc();
			initialized = true;
		}
	}


	private void showSlowPhoneToast() {

		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.toastlayout, null);

		TextView t = (TextView) view.findViewById(R.id.txt);
		t.setText(getString(R.string.phone_slow));
		slowToast = new Toast(this);
		slowToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, -40);
		slowToast.setDuration(Toast.LENGTH_LONG);
		slowToast.setView(view);

		// A Toast lasts only a few seconds, so the timer shows it again on each one-second tick
		// during the five-second span to keep it on screen.
		slowTimer = new CountDownTimer(5000, 1000) {
			public void onTick(long millisUntilFinished) {
				slowToast.show();
			}

			public void onFinish() {
				slowTimer.cancel();
			}
		}.start();
	}

	private View.OnClickListener pickImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 101 is the one onActivityResult looks for.
			startActivityForResult(intent, 101);
		}
	};

	String backupTag = "NORTHWIND_SUPER_BACKUP";

	private void setupViews() {


		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/main.ttf");

		String userImagePath = AppPreferences.getInstance(this).getUserImagePath();


		// UI ELEMENTS init
		backupContactButton = (LinearLayout) findViewById(R.id.backup_contact);
		backupSmsButton = (LinearLayout) findViewById(R.id.backup_sms);
		backupCallLogButton = (LinearLayout) findViewById(R.id.backup_call_log);
		backupSettingsButton = (LinearLayout) findViewById(R.id.backup_settings);
		backupAppButton = (LinearLayout) findViewById(R.id.backup_app);
		backupHomeButton = (LinearLayout) findViewById(R.id.backup_home);
		backupMoreButton = (LinearLayout) findViewById(R.id.backup_more);



		TextView backupContactLabel = (TextView) findViewById(R.id.txt_backup_contact);
		TextView backupSmsLabel = (TextView) findViewById(R.id.txt_backup_sms);
		TextView backupCallLogLabel = (TextView) findViewById(R.id.txt_backup_call_log);
		settingsText = (TextView) findViewById(R.id.txt_setting);
		TextView backupAppLabel = (TextView) findViewById(R.id.txt_backup_app);

		moreText = (TextView) findViewById(R.id.txt_more);
		homeText = (TextView) findViewById(R.id.txt_home);


		TextView spaceText = (TextView) findViewById(R.id.txt_space);

		// Two storage figures from AppUtils are formatted and joined with a slash into a single
		// label.
		String available = AppUtils.formatFileSize(AppUtils.getExternalStorageStat(1));
		String total = AppUtils.formatFileSize(AppUtils.getExternalStorageStat(3));
		spaceText.setText(available + "/" + total);
		progressArc = (SeekArc) findViewById(R.id.seekArc);
		progressArcText = (TextView) findViewById(R.id.seekArcProgress);

		cleanArc = (SeekArc) findViewById(R.id.seekArc2);
		cleanProgressBar = (ProgressBar) findViewById(R.id.clean_progress);
		cleanArcText = (TextView) findViewById(R.id.seekArcProgress2);

		backupContactButton.setOnClickListener(this);
		backupSmsButton.setOnClickListener(this);
		backupCallLogButton.setOnClickListener(this);
		backupSettingsButton.setOnClickListener(this);
		backupAppButton.setOnClickListener(this);
		backupHomeButton.setOnClickListener(this);
		backupMoreButton.setOnClickListener(this);

		cleanArc.setOnClickListener(this);

		progressArcText.setTypeface(tf);
		cleanArcText.setTypeface(tf);

		backupContactLabel.setTypeface(tf);
		backupSmsLabel.setTypeface(tf);
		backupCallLogLabel.setTypeface(tf);


		settingsText.setTypeface(tf);

		backupAppLabel.setTypeface(tf);

		homeText.setTypeface(tf);
		moreText.setTypeface(tf);

		homeText.setSelected(true);


		// Each arc's listener copies its progress into the matching number text, so the handler
		// only needs to set the arc's progress for the number to follow.
		progressArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				progressArcText.setText(String.valueOf(progress));
			}
		});
		cleanArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				cleanArcText.setText(String.valueOf(progress));
			}
		});
		try {
			userImage.setOnClickListener(pickImageListener);
		} catch (Exception e) {

		}
		// A stored path of "NA" or an empty string counts as no image, and the default picture
		// stays.
		if (userImagePath != null && !userImagePath.equalsIgnoreCase("NA")&& !userImagePath.equalsIgnoreCase("")) {
			File userImgFile = new File(userImagePath);
			if (userImgFile.exists()) {
				// The file is decoded with sampling value 128 to limit memory, then center-cropped
				// to a 160 by 160 thumbnail.
				Bitmap tempBitmap = AppUtils.decodeSampledBitmap(userImgFile, 128);
				if (tempBitmap != null) {
					userImage.setImageBitmap(ThumbnailUtils.extractThumbnail(tempBitmap, 160, 160));
				}
			}
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

	}

	private void animateMemoryArc() {
		// Styles the arc and resets it to zero; the 50 set just below stays only until the first
		// message 0 replaces it with memoryProgress.
		progressArc.setProgress(0);
		progressArc.setArcWidth(10);
		progressArc.setProgressWidth(8);
		progressArc.setRoundedEdges(true);
		progressArc.setTouchInSide(false);
		progressArc.invalidate();

		progressArc.setProgress(50);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int percent = AppUtils.getDataUsedPercent();
				// One step per percent with an 8 ms pause: at 63 percent that is 63 messages over
				// about half a second, and the arc climbs one unit per message.
				for (int i = 0; i < percent; i++) {
					// The counter counts up from its current value and is not reset here; the
					// initialized flag limits this to one run per instance.
					memoryProgress++;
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
	 * Runs on the first resume and again through message 2 after each RAM clean, restarting from
	 * zero each time.
	 */
	private void animateCleanArc() {
		cleanArc.setProgress(0);
		cleanArc.setArcWidth(10);
		cleanArc.setProgressWidth(8);
		cleanArc.setRoundedEdges(true);
		cleanArc.setTouchInSide(false);
		cleanArc.invalidate();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// At 40 percent the loop sets cleanProgress to 1, 2 and so on up to 40, posting
				// one message 1 after each 7 ms pause.
				int percent = AppUtils.getUsedMemoryPercent(MainLauncher.this);
				// Same stepping as the memory arc at 7 ms per percent. Each step sets its own value,
				// so a second run started meanwhile can't add to it.
				for (int i = 0; i < percent; i++) {
					cleanProgress = i + 1;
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
		// Only the gallery pick started by pickImageListener is handled; a cancelled pick changes
		// nothing.
		if (requestCode == 101) {

			if (resultCode == RESULT_OK) {
				profileBitmap = loadImageFromIntent(data);
				profileBitmap = ThumbnailUtils.extractThumbnail(profileBitmap, 160, 160);
				userImage.setImageBitmap(profileBitmap);
				if (profileBitmap != null) {
					String fileName = ".allbackup";
					String profName = "user_profile.jpg";
					// The thumbnail is saved under the ".allbackup" folder name as
					// user_profile.jpg, and the returned path is stored so that setupViews loads
					// it on the next launch.
					String profPath = AppUtils.saveBitmapAsJpeg(profileBitmap, fileName, profName);
					AppPreferences.getInstance(this).setUserImagePath(profPath);
				}
			}
		}
	}

	private Bitmap loadImageFromIntent(Intent data) {
		// The picked content URI is resolved to a file path through its DATA column, and the image
		// is then decoded from that file. No path (a cloud gallery, say) picks nothing.
		String filePath = AppUtils.getFilePath(this, data.getData());

		return filePath == null ? null : loadBitmap(filePath, 0, 0);
	}

	/**
	 * Decodes with the same sampling value, 128, as setupViews.
	 */
	private Bitmap loadBitmap(String path, int width, int height) {
		File imgFile = new File(path);
		Bitmap bitmap = AppUtils.decodeSampledBitmap(imgFile, 128);
		return bitmap;
	}


	private void showLanguageDialog() {


		languageDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.language))
				.setSingleChoiceItems(languageNames, appPreference.getAppLang(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeLanguage(which);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
		languageDialog.show();
	}

	/**
	 * Picking a row only asks for confirmation; OK stores the index, finishes this activity and
	 * starts a new one whose onCreate applies the language. Cancel closes only the warning and
	 * leaves the language list open.
	 */
	private void changeLanguage(final int lang) {

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.phone_restart_alert))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appPreference.setAppLang(lang);
						languageDialog.dismiss();
						dialog.dismiss();
						finish();
						startActivity(new Intent(MainLauncher.this, MainLauncher.class));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create()
				.show();
	}
	// Showing Exit App dialog
	public void showExitDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(
				MainLauncher.this).create();

		// Setting title and message
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		alertDialog.setMessage(message);

		// setButton and setButton2 fill the dialog's first and second button slots; More Apps just
		// closes the dialog, so the app keeps running.
		alertDialog.setButton("More Apps", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				appLinks.showMoreApps(MainLauncher.this);
				dialog.dismiss();
			}
		});


		// Setting Negative Button
		alertDialog.setButton2("Exit", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// This is the only path in this class that finishes the activity from the exit
				// dialog.
				finish();
			}
		});
		alertDialog.show();
	}
	@Override
	public void onClick(View v) {
		// A full-screen ad is requested before every click is handled; the field stays null when
		// initAds found no network, and then no ad is requested.
		if (adsManager != null) {
			adsManager.showFullAds(MainLauncher.this, false);
		}

		if (v == backupCallLogButton) {
			// The backup type numbers passed here (2, 8, 3, and 5, 1, 6 below) are the same keys
			// runScheduledExports uses for its auto-backup settings.
			openBackup(R.string.calllogs, 2);
		} else if (v == backupContactButton) {
			openBackup(R.string.contacts, 8);
		} else if (v == backupSettingsButton) {
			Intent i = new Intent(MainLauncher.this, SettingsActivity.class);
			startActivity(i);
		} else if (v == backupSmsButton) {
			openBackup(R.string.smsmessages, 3);
		} else if (v == backupAppButton) {
			Intent i = new Intent(MainLauncher.this, AppBackupActivity.class);
			startActivity(i);
		} else if (v == backupHomeButton) {
		} else if (v == backupMoreButton) {
			Intent i = new Intent(MainLauncher.this, NavMenuActivity.class);
			startActivity(i);
		} else if (v == cleanArc) {
			// Each tap starts a new clean task; AsyncTask objects cannot be executed twice.
			new RamCleanTask().execute();
		}
		else if (v == removeAdsItem) {
			AdsManager a=new AdsManager();
			a.showRemoveAds(MainLauncher.this);
		}
		else if (v == playlistBackupItem) {
			openBackup(R.string.playlists, 5);
		}
		else if (v == bookmarkItem) {
			openBackup(R.string.bookmarks, 1);
		} else if (v == settingItem) {
			openBackup(R.string.settings, 6);
		} else if (v == languageItem) {
			showLanguageDialog();
		} else if (v == rateUsItem) {
			AdPromoHelper a=new AdPromoHelper();
			a.showRateDialog(MainLauncher.this,getResources().getDrawable(R.drawable.ic_launcher),false);
		}else if (v == moreAppsItem) {
			appLinks.showMoreApps(MainLauncher.this);
		} else if (v == shareItem) {
			appLinks.shareApp(MainLauncher.this);
		} else if (v == feedbackItem) {
			appLinks.sendFeedback(MainLauncher.this);
		} else if (v == appLockItem) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pnd.app2.vault5"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v == aboutUsItem) {

			AdsManager a=new AdsManager();
			a.showAboutUs(MainLauncher.this);
		}

	}

	/**
	 * Runs one RAM-clean pass: the main thread shows a spinner and resets cleanProgress, the
	 * background step kills apps, and the finish waits three seconds before asking the handler to
	 * end the run.
	 */
	private class RamCleanTask extends AsyncTask<Void, Void, Void> {

		private List<PackageInfo> installedPackages = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cleanProgress = 0;
			cleanProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Background apps are killed first; then each non-system package in installedPackages
			// is killed one by one, and a failure on one package is ignored so the rest still run.
			AppUtils.killBackgroundApps(MainLauncher.this);
			for (PackageInfo pack : installedPackages) {
				if (!AppUtils.isSystemApp(pack)) {
					try {
						AppUtils.killApp(MainLauncher.this, pack.packageName);
					} catch (Exception e) {
						// Do nothing!
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void f) {
			super.onPostExecute(f);
			// The three-second wait runs on a plain thread so the main thread is not blocked;
			// message 2 then does the UI work on the main thread.
			final Thread mThread = new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
					}
				}
			};
			mThread.start();
		}

	}

	/**
	 * AllBackupActivity gets the label string resource id as "nameid" and the backup type number
	 * as "id".
	 */
	private void openBackup(int labelid, int backupType) {
		Intent i = new Intent(MainLauncher.this, AllBackupActivity.class);
		i.putExtra("nameid", labelid);
		i.putExtra("id", backupType);
		startActivity(i);
	}

	/**
	 * For each of six backup types, a stored time of 0 means auto-backup is off; otherwise, if the
	 * schedule's period has passed since the stored time, an export is started and the time is
	 * reset.
	 */
	private void runScheduledExports() {
		if (appPreference.getAutoBackupTime(8) != 0) {
			long period = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(8));
			// With stored time T and period P, the export runs once now minus T reaches P; after
			// it runs, the next one is due no earlier than P from now.
			if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(8)) >= period) {
				new ExportTask(null, null, this, 8).execute();
				// The time is stored as soon as the export is started, not when it ends, so the
				// next check measures from the start of this run.
				appPreference.setAutoBackupTime(8, System.currentTimeMillis());
			}
		}
		if (appPreference.getAutoBackupTime(3) != 0) {
			long period = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(3));
			if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(3)) >= period) {
				new ExportTask(null, null, this, 3).execute();
				appPreference.setAutoBackupTime(3, System.currentTimeMillis());
			}
		}
		if (appPreference.getAutoBackupTime(2) != 0) {
			long period = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(2));
			if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(2)) >= period) {
				new ExportTask(null, null, this, 2).execute();
				appPreference.setAutoBackupTime(2, System.currentTimeMillis());
			}
		}
		if (appPreference.getAutoBackupTime(5) != 0) {
			long period = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(5));
			if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(5)) >= period) {
				new ExportTask(null, null, this, 5).execute();
				appPreference.setAutoBackupTime(5, System.currentTimeMillis());
			}
		}
		if (appPreference.getAutoBackupTime(1) != 0) {
			long period = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(1));
			if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(1)) >= period) {
				new ExportTask(null, null, this, 1).execute();
				appPreference.setAutoBackupTime(1, System.currentTimeMillis());
			}
		}
		if (appPreference.getAutoBackupTime(6) != 0) {
			long period = AppUtils.getPeriodMillis(appPreference.getAutoBackupSchedule(6));
			if ((System.currentTimeMillis() - appPreference.getAutoBackupTime(6)) >= period) {
				new ExportTask(null, null, this, 6).execute();
				appPreference.setAutoBackupTime(6, System.currentTimeMillis());
			}
		}
	}

	AdsManager adsManager;
	AdPromoHelper adHelper;
	LinearLayout adsBannerLayout;
	private void initAds() {

		adHelper = new AdPromoHelper();
		promoLinks = new AppActions();
		// Banner ads and adsManager are set up only when the network is connected at startup;
		// otherwise the banner layout keeps its default visibility.
		if (AppUtils.isNetworkConnected(this)) {


			adsManager  = new AdsManager();
			adsBannerLayout = (LinearLayout) findViewById(R.id.adsbanner);
			adsBannerLayout.setVisibility(View.VISIBLE);

			// The banner view comes from a separate AdsManager, not from the adsManager field.
			adsBannerLayout.addView(new AdsManager().getBannerView(this));
		}
	}

	private static final class ExportFileFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Accepts names like "sms_export_7.xml"; "_export_7.xml" is rejected because the
			// marker must not start at index 0.
			return name.endsWith(".xml") && name.indexOf("_export_") > 0;
		}
	}

	// Registers previously exported backup files with the media store, once.
	private void scanBackupFiles() {

		// The flag is set after the first pass even when the folder is missing or empty, so later
		// launches never scan again.
		if (!appPreference.getPrevDataDb()) {
			File[] files = null;
			if (backupDir.exists()) {
				files = backupDir.listFiles();
			}

			// The unfiltered listing only checks that the folder has any entries; the second
			// listing keeps the export files alone.
			if (files != null && files.length > 0) {
				files = backupDir.listFiles(new ExportFileFilter());
			}

			if (files != null && files.length > 0) {
				for (File file : files) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.TITLE, file.getName());
					values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
					values.put(MediaStore.MediaColumns.SIZE, file.length());
					// The media store keeps its dates in seconds.
					values.put(MediaStore.MediaColumns.DATE_ADDED, readBackupDate(file) / 1000);
					values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "text/xml");
					// Each file becomes a new row in the external Files collection with no
					// duplicate check; the once-only flag above keeps repeat rows out.
					getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
				}
			}
			appPreference.setPrevDataDb(true);
		}
	}

	// Reads the date attribute from the file header, else the timestamp from the file name.
	private long readBackupDate(File f) {
		// Starts from the current time, which is returned whenever parsing fails.
		String name = f.getName();
		long backupDate = System.currentTimeMillis();
		try {
			InputStreamReader is = new InputStreamReader(new FileInputStream(f));
			// Only the first 100 characters are read, so a date attribute placed later in the file
			// is not found and the file name is used.
			char[] buffer = new char[100];
			is.read(buffer);
			is.close();
			String dvalue = new String(buffer);
			int start = dvalue.indexOf("date=\"");
			// A match at index 0 counts as not found, since the header must come before the
			// attribute.
			if (start > 0) {
				// For the text date="42", start points at d, start + 6 is the first digit, and the
				// search from start + 7 finds the closing quote, giving 42.
				int end = dvalue.indexOf('\"', start + 7);
				backupDate = Long.parseLong(dvalue.substring(start + 6, end));
			} else {
				int start1 = name.lastIndexOf('_');
				int start2 = name.lastIndexOf(".xml");
				// For "calls_export_12345.xml" the text between the last underscore and ".xml" is
				// "12345", read as 12345.
				backupDate = Long.parseLong(name.substring(start1 + 1, start2));
			}
		} catch (Exception e) {
			// Any read or parse failure leaves the current time as the result.
			e.printStackTrace();
		}
		return backupDate;
	}
}
