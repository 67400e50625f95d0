/*
 * Checks the home screens MainLauncher and MainActivity and the NavMenuActivity menu. The areas
 * covered are storage arcs, the tiles that open each backup screen, the drawer, the exit prompt,
 * language choice, RAM clean, the profile picture and launch-count toasts. Each tile is clicked
 * and the started intent reduced to its short class name plus its "id" extra, so one string checks
 * both target and type. Drawers and animated arcs move only as the main looper's clock advances
 * and frames are drawn, which settle and waitFor supply.
 */
package com.lanlevio.superbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;
import com.lanlevio.superbackup.util.SeekArc;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestCase {

	/**
	 * For example, the contacts tile gives ".AllBackupActivity8": the class name relative to the
	 * package, then the id extra, or 0 when it is absent.
	 */
	private String opened(Activity home, int viewId) {
		home.findViewById(viewId).performClick();
		Intent intent = nextStarted(home);
		return intent.getComponent().getShortClassName() + intent.getIntExtra("id", 0);
	}

	/** A drawer moves only while its window is drawn. */
	private static void settle(Activity screen) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Time passes on both sides of a drawn frame, so the drawer's movement can start and then
		// complete.
		drawFrame(screen);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The tiles both home screens share. */
	private void assertTilesOpenTheirScreens(Activity home) {
		assertEquals(".AllBackupActivity8", opened(home, R.id.backup_contact));
		assertEquals(".AllBackupActivity3", opened(home, R.id.backup_sms));
		assertEquals(".AllBackupActivity2", opened(home, R.id.backup_call_log));
		assertEquals(".appbackup.AppBackupActivity0", opened(home, R.id.backup_app));
		assertEquals(".NavMenuActivity0", opened(home, R.id.backup_more));
	}

	private static int arc(Activity home, int id) {
		// The arc's current progress, compared against the expected percent while it animates.
		return ((SeekArc) home.findViewById(id)).getProgress();
	}

	@Test
	public void homeShowsStorageArcsAndOpensEachScreen() throws Exception {
		MainLauncher home = launch(MainLauncher.class);
		// 750 of 1000 external blocks used reads as 2.9MB of 3.9MB.
		assertEquals("2.9MB/3.9MB", ((TextView) home.findViewById(R.id.txt_space)).getText().toString());
		int dataUsed = AppUtils.getDataUsedPercent();
		int ramUsed = AppUtils.getUsedMemoryPercent(home);
		// The arcs animate toward their values, and waitFor advances time until both arrive. Data
		// used is 60 because 400 of 1000 data blocks are free.
		waitFor(() -> arc(home, R.id.seekArc) == dataUsed && arc(home, R.id.seekArc2) == ramUsed);
		assertEquals(60, dataUsed);
		assertEquals(String.valueOf(dataUsed), ((TextView) home.findViewById(R.id.seekArcProgress)).getText().toString());
		assertEquals(String.valueOf(ramUsed), ((TextView) home.findViewById(R.id.seekArcProgress2)).getText().toString());

		assertTilesOpenTheirScreens(home);
		assertEquals(".AllBackupActivity5", opened(home, R.id.nav_playlistbck));
		assertEquals(".AllBackupActivity1", opened(home, R.id.nav_bookmrk));
		assertEquals(".AllBackupActivity6", opened(home, R.id.nav_setting));
		assertEquals(".SettingsActivity0", opened(home, R.id.backup_settings));

		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		// Back with the drawer open only closes it; the next back asks to exit, and the negative
		// button ends the activity.
		drawer.openDrawer(Gravity.START, false);
		home.onBackPressed();
		settle(home);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to Exit from App?", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void oldBackupsAreRegisteredWithTheMediaStoreOnce() throws Exception {
		backupDir().mkdirs();
		// One file with a backup name and one other file. Only the backup gains a MediaStore row,
		// and a second launch adds no duplicate.
		new FileOutputStream(new File(backupDir(), "sms_export_1000.xml")).close();
		new FileOutputStream(new File(backupDir(), "notes.txt")).close();
		Uri files = MediaStore.Files.getContentUri("external");
		launch(MainLauncher.class);
		assertEquals(1, count(files));
		launch(MainLauncher.class);
		assertEquals(1, count(files));
	}

	@Test
	public void slowPhoneToastShowsOnEarlyAndEveryTenthLaunch() {
		AppPreferences prefs = AppPreferences.getInstance(app);
		// Pairs of stored launch count and whether a toast is expected: counts 0, 9 and 19 show
		// one, while 5 and 8 do not.
		int[][] launchesAndToasts = { { 0, 1 }, { 5, 0 }, { 8, 0 }, { 9, 1 }, { 19, 1 } };
		for (int[] launch : launchesAndToasts) {
			// An earlier launch's toast timer runs out first, so only this launch can show one.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
			ShadowToast.reset();
			prefs.setAppCount(launch[0]);
			launch(MainLauncher.class);
			assertEquals("after " + launch[0] + " launches", launch[1] == 1, ShadowToast.getLatestToast() != null);
		}
		// With RAM use off, even a count of 0 shows no toast.
		prefs.setRamUse(false);
		prefs.setAppCount(0);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		ShadowToast.reset();
		launch(MainLauncher.class);
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void ramCleanReplaysTheArc() throws Exception {
		MainLauncher home = launch(MainLauncher.class);
		View spinner = home.findViewById(R.id.clean_progress);
		// Clicking the RAM arc shows the spinner until cleaning ends, followed by a "Ram Cleaned"
		// toast.
		home.findViewById(R.id.seekArc2).performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertTrue(ShadowToast.showedToast("Ram Cleaned"));
	}

	private void chooseLanguage(Activity screen, int rowId, int language) {
		screen.findViewById(rowId).performClick();
		// Picks the language at that list index and confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(language);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void languageIsPickedFromEachPlaceAndAppliedAtRestart() {
		MainLauncher home = launch(MainLauncher.class);
		// Index 1 is saved and the home screen finishes and starts itself again; the restarted
		// screen uses French resources.
		chooseLanguage(home, R.id.nav_language, 1);
		assertEquals(1, AppPreferences.getInstance(app).getAppLang());
		assertTrue(home.isFinishing());
		Intent restart = nextStarted(home);
		assertEquals(MainLauncher.class.getName(), restart.getComponent().getClassName());
		MainLauncher restarted = launch(MainLauncher.class, restart);
		assertEquals("fr", restarted.getResources().getConfiguration().locale.getLanguage());
		assertEquals("Journal d'appels", ((TextView) restarted.findViewById(R.id.txt_backup_call_log)).getText().toString());

		NavMenuActivity menu = launch(NavMenuActivity.class);
		// From the menu, index 3 is saved and the home screen is started again.
		chooseLanguage(menu, R.id.nav_language, 3);
		assertEquals(3, AppPreferences.getInstance(app).getAppLang());
		assertEquals(MainLauncher.class.getName(), nextStarted(menu).getComponent().getClassName());

		MainActivity old = launch(MainActivity.class);
		// The older screen uses its own row, and index 8 applies Spanish to this activity's
		// configuration.
		chooseLanguage(old, R.id.txt_language, 8);
		assertEquals(8, AppPreferences.getInstance(app).getAppLang());
		assertEquals(new Locale("es").getLanguage(), old.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void moreMenuOpensItsRowsAndGoesBack() {
		NavMenuActivity menu = launch(NavMenuActivity.class);
		assertEquals(".AllBackupActivity5", opened(menu, R.id.nav_playlistbck));
		assertEquals(".AllBackupActivity1", opened(menu, R.id.nav_bookmrk));
		assertEquals(".AllBackupActivity6", opened(menu, R.id.nav_setting));
		menu.findViewById(R.id.btn_bck).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void olderHomeScreenHasTheSameTilesArcsAndDrawer() throws Exception {
		MainLauncher.backupDir = null;
		MainActivity home = launch(MainActivity.class);
		int dataUsed = AppUtils.getDataUsedPercent();
		// This screen's data arc runs at three times the percent, e.g. 60% used gives progress
		// 180, while its label still shows 60.
		waitFor(() -> arc(home, R.id.seekArc) == dataUsed * 3);
		assertEquals(String.valueOf(dataUsed), ((TextView) home.findViewById(R.id.seekArcProgress)).getText().toString());
		assertTilesOpenTheirScreens(home);
		home.findViewById(R.id.backup_contact).performClick();
		AllBackupActivity contacts = launch(AllBackupActivity.class, nextStarted(home));
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.no_backup_layout).getVisibility());
		assertEquals(".SettingsActivity0", opened(home, R.id.txt_settings));
		String picture = AppPreferences.getInstance(app).getUserImagePath();
		// A gallery item with no file leaves the saved picture path unchanged.
		pickCloudPicture(home);
		assertEquals(picture, AppPreferences.getInstance(app).getUserImagePath());

		// The menu icon opens the left drawer, and back then closes it.
		home.findViewById(R.id.imageView_menu).performClick();
		settle(home);
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		View leftDrawer = home.findViewById(R.id.leftdrawer);
		assertTrue(drawer.isDrawerOpen(leftDrawer));
		assertTrue(((TextView) home.findViewById(R.id.txt_rate_app)).getText().length() > 0);
		home.onBackPressed();
		settle(home);
		assertFalse(drawer.isDrawerOpen(leftDrawer));
	}

	@Test
	public void profilePictureIsCutSavedAndShownAgain() throws Exception {
		File picked = new File(app.getFilesDir(), "photo.png");
		// A 640 by 480 picture, registered in the gallery with its file path.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri image = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", picked.getPath());

		MainLauncher home = launch(MainLauncher.class);
		home.findViewById(R.id.user_image).performClick();
		Intent pick = nextStarted(home);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning the picked URI saves a copy as user_profile.jpg in a .allbackup folder.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		String saved = AppPreferences.getInstance(app).getUserImagePath();
		assertTrue(saved, saved.endsWith("/.allbackup/user_profile.jpg") && new File(saved).exists());

		MainLauncher next = launch(MainLauncher.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) next.findViewById(R.id.user_image)).getDrawable()).getBitmap();
		// The next launch shows it cut to 160 by 160.
		assertEquals(160, shown.getWidth());
		assertEquals(160, shown.getHeight());

		// A picture the gallery has no file for (a cloud one) is not taken.
		pickCloudPicture(next);
		assertEquals(saved, AppPreferences.getInstance(app).getUserImagePath());
	}

	private void pickCloudPicture(Activity home) {
		// A gallery row with only a title and no _data path.
		Uri cloud = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "title", "cloud photo");
		home.findViewById(R.id.user_image).performClick();
		shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_OK, new Intent().setData(cloud));
	}
}
