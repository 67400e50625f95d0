/*
 * Robolectric tests of the launcher entry point. Each test resolves the activity the manifest
 * exposes for MAIN/LAUNCHER and runs two seconds of the main looper. The tests then check that the
 * first launch shows the start and terms rows and waits for a tap, while later launches show only
 * the logo and move on to MainLauncher once. The branch depends on the first-launch flag that
 * FcmManager keeps in its preferences. The second test clears that flag before launching, and the
 * first test checks that tapping Start clears it.
 */
package com.lanlevio.superbackup;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.time.Duration;

import app.fcm.FcmManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	/**
	 * Resolves the launcher intent through the package manager, so the test also proves the
	 * manifest names SplashActivityV3 as the launcher.
	 */
	private SplashActivityV3 launchFromLauncher() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		launcher.setComponent(app.getPackageManager().resolveActivity(launcher, 0).getComponentInfo().getComponentName());
		assertEquals(SplashActivityV3.class.getName(), launcher.getComponent().getClassName());
		SplashActivityV3 splash = launch(SplashActivityV3.class, launcher);
		// Two seconds of looper time let any delayed splash steps run before the checks.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	@Test
	public void firstLaunchWaitsForStartTap() {
		SplashActivityV3 splash = launchFromLauncher();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_tnc).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutStart).getVisibility());
		// On first launch, nothing may start until Start is tapped.
		assertEquals(null, nextStarted(splash));

		splash.findViewById(R.id.layoutStart).performClick();
		assertEquals(MainLauncher.class.getName(), nextStarted(splash).getComponent().getClassName());
		// The tap must clear the first-launch flag, so the next launch takes the short path.
		assertFalse(new FcmManager(app).isFirstLaunch());
	}

	@Test
	public void laterLaunchShowsLogoAndMovesOn() {
		// Clearing the flag beforehand makes this launch behave like any launch after the first.
		new FcmManager(app).setFirstLaunch(false);
		SplashActivityV3 splash = launchFromLauncher();
		assertEquals(View.GONE, splash.findViewById(R.id.imageView).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.Logo).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.layoutStart).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.layout_tnc).getVisibility());
		assertEquals(MainLauncher.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// A second read must find nothing, so MainLauncher was started only once.
		assertEquals("only once", null, nextStarted(splash));
	}
}
