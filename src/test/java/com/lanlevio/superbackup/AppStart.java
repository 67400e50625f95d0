/*
 * Launches the app's launcher screen and the screen it opens, inside a Robolectric test. start
 * builds each activity, runs the main looper for two seconds, prints the visible texts and renders
 * the window to a PNG. The start layout of the first screen is clicked, and the activity it starts
 * is opened the same way.
 */
package com.lanlevio.superbackup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import device.DeviceProvider;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app under Robolectric, its host here: mounts the device's storage with the disk
 * sizes of this machine, registers the phone's stand-in providers,
 * launches the launcher activity the manifest names, taps start on the first launch and lands on
 * the home screen. Each screen's texts are printed and its picture saved under target/.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File disk = new File(".").getAbsoluteFile();
		for (File root : new File[] { Environment.getExternalStorageDirectory(), Environment.getDataDirectory() }) {
			// Sizes are passed to registerStats as counts of 4096-byte blocks.
			ShadowStatFs.registerStats(root, (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096),
					(int) (disk.getUsableSpace() / 4096));
		}
		// Each authority in DeviceProvider.AUTHORITIES is served by a DeviceProvider registered
		// for it.
		for (String authority : DeviceProvider.AUTHORITIES) {
			Robolectric.setupContentProvider(DeviceProvider.class, authority);
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity in this package that matches MAIN and LAUNCHER; with none,
		// get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity splash = start(launcher);
		splash.findViewById(R.id.layoutStart).performClick();
		start(shadowOf(splash).getNextStartedActivity());
	}

	private static Activity start(Intent intent) throws Exception {
		// The class is loaded from the intent's component, so an intent without an explicit
		// component fails here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs main-looper work posted up to two seconds ahead before the screen is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + type.getSimpleName());
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size. The PNG goes under target/, which must
		// already exist for the write to succeed.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/" + type.getSimpleName() + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}

	private static void printTexts(View view) {
		// A hidden view is skipped along with all its children, and empty texts are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
