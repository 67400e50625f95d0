/*
 * Robolectric tests of the app backup screen and the new-app prompt, built on AppTestCase helpers
 * such as idle, laidOut, nextStarted, launch and deliver. Packages go into the shadow package
 * manager with a small file of known bytes as their APK. The tests drive the lists, buttons and
 * pager, then check the tab count labels, the copied bytes, started intents and toasts.
 * overrideExecutor switches between running background tasks at once and queuing them, so a test
 * can count them and choose when they run.
 */
package com.lanlevio.superbackup;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.superbackup.appbackup.AppBackupActivity;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppBackupTest extends AppTestCase {

	private static final byte[] APK = "notes apk bytes".getBytes();

	private PackageInfo installNotes() throws Exception {
		return install("com.example.notes", "Notes");
	}

	private PackageInfo install(String packageName, String label) throws Exception {
		// Every package shares this one path, so each install rewrites the same bytes.
		File apk = new File(app.getFilesDir(), "notes-base.apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(APK);
		}
		PackageInfo notes = new PackageInfo();
		notes.packageName = packageName;
		// The tests expect the copy of Notes at Notes_V3.apk, matching this label and versionCode.
		notes.versionCode = 3;
		notes.requestedPermissions = new String[] { "android.permission.INTERNET", "android.permission.CAMERA" };
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.nonLocalizedLabel = label;
		notes.applicationInfo.sourceDir = apk.getPath();
		notes.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(notes);
		return notes;
	}

	private static ListView list(AppBackupActivity screen, int id) {
		return laidOut((ListView) screen.findViewById(id));
	}

	/**
	 * Searches only the laid-out children, so callers scroll first. A name that is not listed
	 * fails the test.
	 */
	private static int rowOf(ListView list, String appName) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (appName.equals(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError(appName + " is not listed");
	}

	private static void tap(ListView list, int row) {
		// Adds the first visible position because the child index and the adapter position differ
		// once the list is scrolled.
		list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
	}

	private static String label(AppBackupActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void installedTabCopiesTheSelectedApks() throws Exception {
		installNotes();
		// Twenty more apps make the list long enough to scroll to position 15.
		for (int i = 0; i < 20; i++) {
			install("com.example.app" + i, String.format("App%02d", i));
		}
		ActivityController<AppBackupActivity> controller = Robolectric.buildActivity(AppBackupActivity.class).setup();
		idle();
		AppBackupActivity screen = controller.get();
		ListView installed = list(screen, R.id.installed_list);
		int apps = installed.getAdapter().getCount();
		installed.setSelection(15);
		installed = list(screen, R.id.installed_list);
		assertEquals(15, installed.getFirstVisiblePosition());
		int notes = rowOf(installed, "Notes");
		assertEquals("Permissions: 2", ((TextView) installed.getChildAt(notes).findViewById(R.id.app_per_count)).getText().toString());

		// Select-all toggles: the first click selects every app and the second clears them.
		screen.findViewById(R.id.btn_selectall).performClick();
		assertEquals("Installed (" + apps + "/" + apps + ")", label(screen, R.id.txt_installed));
		screen.findViewById(R.id.btn_selectall).performClick();
		assertEquals("Installed (0/" + apps + ")", label(screen, R.id.txt_installed));

		File copy = new File(AppUtils.storageRoot, "Notes_V3.apk");
		// Backing up twice checks that a second copy also holds the APK bytes and that each run
		// starts CompleteActivity.
		for (int backup = 0; backup < 2; backup++) {
			installed = list(screen, R.id.installed_list);
			tap(installed, notes);
			assertEquals("Installed (1/" + apps + ")", label(screen, R.id.txt_installed));
			screen.findViewById(R.id.btn_backup).performClick();
			// The row is checked before idle, so it must read Archived as soon as backup is
			// clicked.
			View row = installed.getChildAt(notes);
			assertEquals("Notes", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
			assertEquals("Archived", ((TextView) row.findViewById(R.id.txt_archived)).getText().toString());
			idle();
			assertArrayEquals(APK, Files.readAllBytes(copy.toPath()));
			assertEquals(CompleteActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		}
		copy.delete();

		// Swiping to the archived tab after a backup reloads it once, however often the pager
		// reports the scroll.
		List<Runnable> tasks = new ArrayList<>();
		// Tasks are queued from here, so the number the drag starts can be counted.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ViewPager pager = screen.findViewById(R.id.vpager);
		pager.beginFakeDrag();
		for (int step = 0; step < 4; step++) {
			pager.fakeDragBy(-pager.getWidth() / 2f);
		}
		pager.endFakeDrag();
		assertEquals(1, tasks.size());
		tasks.remove(0).run();
		idle();
		// Returns to the installed tab and runs tasks at once again.
		pager.setCurrentItem(0, false);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// A reload drops the selection and its count.
		tap(list(screen, R.id.installed_list), notes);
		// Notes is tapped before the reload. A single tap after it gives 1 selected, which shows
		// the reload cleared the earlier selection.
		screen.findViewById(R.id.btn_reload).performClick();
		idle();
		list(screen, R.id.installed_list).setSelection(15);
		installed = list(screen, R.id.installed_list);
		tap(installed, rowOf(installed, "Notes"));
		assertEquals("Installed (1/" + apps + ")", label(screen, R.id.txt_installed));

		// A copy that can't be written is told, not reported as done.
		copy.mkdirs();
		screen.findViewById(R.id.btn_backup).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Something went wrong: "));
		assertNull(nextStarted(screen));
		copy.delete();

		// A backup still running when the screen closes ends without it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		installed = list(screen, R.id.installed_list);
		tap(installed, rowOf(installed, "Notes"));
		// The queued backup runs only after the activity is destroyed, so no CompleteActivity may
		// start.
		screen.findViewById(R.id.btn_backup).performClick();
		controller.pause().stop().destroy();
		tasks.remove(0).run();
		idle();
		assertNull(nextStarted(screen));
		copy.delete();
	}

	@Test
	public void archivedTabRestoresSelectsAllAndReloads() throws Exception {
		PackageInfo notes = installNotes();
		File apk = new File(AppUtils.storageRoot, "Notes_V3.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), APK);
		// The package manager is told which package info this archive file yields.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), notes);
		List<Runnable> loading = new ArrayList<>();
		// Tasks are queued so share is clicked while the tabs are still unloaded.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ActivityController<AppBackupActivity> controller = Robolectric.buildActivity(AppBackupActivity.class).setup();
		AppBackupActivity screen = controller.get();
		screen.findViewById(R.id.btn_share).performClick();
		assertNull("nothing to share before the tabs are loaded", nextStarted(screen));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loading.remove(0).run();
		idle();
		screen.findViewById(R.id.tab_archived).performClick();
		idle();
		ListView archived = list(screen, R.id.archived_list);
		View archivedPage = (View) archived.getParent().getParent();
		assertEquals("the first load caches the installed apps after the archive scan", 0, archived.getAdapter().getCount());
		archivedPage.findViewById(R.id.btn_reload).performClick();
		idle();
		assertEquals(1, list(screen, R.id.archived_list).getAdapter().getCount());
		assertEquals("Archived (0/1)", label(screen, R.id.txt_archived));

		// A turned screen keeps its tabs and their lists.
		controller.recreate();
		idle();
		screen = controller.get();
		archived = list(screen, R.id.archived_list);
		archivedPage = (View) archived.getParent().getParent();
		assertEquals(1, archived.getAdapter().getCount());

		archivedPage.findViewById(R.id.btn_selectall).performClick();
		assertEquals("Archived (1/1)", label(screen, R.id.txt_archived));
		// With the APK selected, share starts a chooser whose wrapped intent carries the file uri.
		screen.findViewById(R.id.btn_share).performClick();
		Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(apk), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
		archivedPage.findViewById(R.id.btn_selectall).performClick();
		assertEquals("Archived (0/1)", label(screen, R.id.txt_archived));

		// Restore for one selected APK starts a view intent with the package-archive mime type.
		tap(archived, 0);
		archivedPage.findViewById(R.id.btn_restore).performClick();
		Intent install = nextStarted(screen);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The row tapped before the reload is tapped again after it.
		tap(archived, 0);
		archivedPage.findViewById(R.id.btn_reload).performClick();
		idle();
		tap(list(screen, R.id.archived_list), 0);
		assertEquals("a reload drops the selection", "Archived (1/1)", label(screen, R.id.txt_archived));

		apk.delete();
		archivedPage.findViewById(R.id.btn_reload).performClick();
		idle();
		assertEquals(0, list(screen, R.id.archived_list).getAdapter().getCount());
	}

	@Test
	public void newAppInstalledOffersAppBackup() {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
		deliver(added);
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(NewAppInstalledPrompt.class.getName(), prompt.getComponent().getClassName());
		NewAppInstalledPrompt screen = launch(NewAppInstalledPrompt.class, prompt);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(AppBackupActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// With auto app backup off, the same broadcast starts nothing.
		AppPreferences.getInstance(app).setAutoAppBackup(false);
		deliver(added);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
