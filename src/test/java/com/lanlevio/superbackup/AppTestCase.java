/*
 * Gives every Robolectric test a shared base. setUpHost runs before each test: it resets
 * singletons and static paths, registers DeviceProvider under each authority, fixes disk sizes and
 * makes AsyncTask work run on the calling thread. restoreLocale puts back the default locale
 * afterwards. The helpers drive the app as a user would: launch builds and resumes an activity and
 * drains the main looper, deliver and nextStarted check broadcasts and started screens, and insert
 * and count go through the content resolver. Static state is cleared by reflection and the backup
 * folder is emptied, so tests do not see each other's files or singletons.
 */
package com.lanlevio.superbackup;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.lanlevio.superbackup.appbackup.AppCacheDBHelper;
import com.lanlevio.superbackup.util.AppPreferences;
import com.lanlevio.superbackup.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import device.DeviceProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: a fresh app state, the phone's stand-in providers, disk sizes,
 * and background work run in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Set anew before every test from the Robolectric application, and used by subclasses as the
	 * context for resolvers and preferences.
	 */
	protected Application app;
	/**
	 * Default locale captured before the test, because the language tests change it and
	 * restoreLocale must put it back.
	 */
	private Locale locale;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		locale = Locale.getDefault();
		// Nulling these singleton fields makes the next getInstance call build fresh objects, so
		// no state leaks in from an earlier test. The names must match the declared fields, or
		// getDeclaredField throws NoSuchFieldException.
		setStatic(AppPreferences.class, "m_instance", null);
		setStatic(AppCacheDBHelper.class, "instance", null);
		// Clears the static activity reference so that an activity from a previous test cannot be
		// reached.
		AllBackupActivity.instance = null;
		// One DeviceProvider per authority, so resolver calls on contacts, SMS, media and the
		// other URIs all reach it.
		for (String authority : DeviceProvider.AUTHORITIES) {
			Robolectric.setupContentProvider(DeviceProvider.class, authority);
		}
		// Arguments are total, free and available blocks. External storage has 750 of 1000 blocks
		// used and data has 400 of 1000 free (60% used); the home screen tests read these back as
		// sizes and percentages.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		// AsyncTask background work now runs inline inside execute(), but results posted to the
		// paused main looper still need idle() to arrive.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Marks external storage as mounted, so code that reads
		// Environment.getExternalStorageState sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both static paths are set afresh so the app writes under this test's external storage,
		// not under a value left by an earlier test.
		AppUtils.storageRoot = new File(Environment.getExternalStorageDirectory(), app.getPackageName()).getPath();
		MainLauncher.backupDir = backupDir();
		// Deleting leftover files keeps counts such as backups(name).length exact. listFiles
		// returns null while the folder does not exist yet, and the loop's null check covers that
		// case.
		File[] old = backupDir().listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Read from preferences on every call, so it follows a folder change made during a test.
	 */
	protected File backupDir() {
		return new File(AppPreferences.getInstance(app).getStorageLocation());
	}

	/**
	 * Writes a static field by reflection, private ones included; passing null resets it.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs every task already queued on the paused main looper, such as AsyncTask results and
	 * posted callbacks, without moving the clock forward.
	 */
	protected static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for background threads that post to it. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times. Each round sleeps 50 ms of real time for other threads and
		// advances the looper clock 50 ms for delayed posts, so the final assert fails after about
		// five seconds.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.call());
	}

	/** Lays the list out on a phone-sized screen, so that its rows exist. */
	protected static ListView laidOut(ListView list) {
		// EXACTLY specs fix the size at 480 by 800 pixels. Without measure and layout the list has
		// no child rows to click.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Draws one frame of the screen: animations and drawers move only while it is drawn. */
	protected static void drawFrame(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		// The bitmap is sized from the decor view, and drawing onto it runs the view's full draw
		// pass.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() runs create, start, post-create, resume and visible; idle then runs whatever
		// those callbacks posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Hands a broadcast to the receivers the manifest registers for it. */
	protected void deliver(Intent broadcast) {
		// Exactly one manifest receiver must match the intent, so a missing or doubled
		// registration fails before onReceive is called directly with the application as context.
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(broadcast);
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(app, broadcast);
		idle();
	}

	protected Intent nextStarted(Activity activity) {
		// Takes the oldest activity intent started from this activity that no call has taken yet;
		// returns null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * pairs alternates column name and value. For example, ("number", "556", "type", 1) stores
	 * number as a string and type as an integer. An odd length throws
	 * ArrayIndexOutOfBoundsException, and a value that is neither Integer nor String fails the
	 * String cast.
	 */
	protected Uri insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Integer) {
				values.put((String) pairs[i], (Integer) pairs[i + 1]);
			} else {
				values.put((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		return app.getContentResolver().insert(uri, values);
	}

	protected int count(Uri uri) {
		// Queries every row with no projection or filter; a null cursor would throw on getCount.
		Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
