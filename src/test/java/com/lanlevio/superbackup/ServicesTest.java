/*
 * Robolectric tests that drive the app's background and routing pieces and check only what they
 * leave behind: posted or foreground notifications, registered receivers, started intents, dialogs
 * and view state. They cover the boot-time backup reminder, PasswordService's foreground
 * notifications, a push message whose payload is fetched from a local HTTP server,
 * MapperActivity's deep-link routing, InAppPrompt, the drawer links of MainLauncher and
 * CompleteActivity. Only the server field is shared: serve sets it, and stopServer shuts it down
 * after every test, whether or not that test served anything.
 */
package com.lanlevio.superbackup;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanlevio.superbackup.appbackup.AppBackupActivity;
import com.lanlevio.superbackup.bcast.BCastReceiver;
import com.lanlevio.superbackup.util.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;

import app.fcm.DeepLinkKeys;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTestCase {

	/**
	 * Holds the single server that serve started. It stays null in tests that never call serve,
	 * which is why stopServer checks it first.
	 */
	private HttpServer server;

	/** Serves the body at http://127.0.0.1:port/path. */
	private String serve(String path, String type, byte[] body) throws Exception {
		// Port 0 lets the system choose a free port, so tests never clash on a fixed one. A
		// backlog of 0 asks HttpServer for the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().add("Content-Type", type);
			// The body's length is sent as a fixed Content-Length. An empty body gives 0, which
			// HttpServer treats as a chunked reply that ends when the stream below is closed.
			exchange.sendResponseHeaders(200, body.length);
			// Closing the response stream completes the exchange, so the client's read ends.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 closes the server at once without waiting for open exchanges, so one
			// test's server cannot outlive it.
			server.stop(0);
		}
	}

	/**
	 * The shadow of this system service records every notification posted, which the tests read
	 * back.
	 */
	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void bootRemindsOnlyAfterTenDaysWithoutBackup() {
		AppPreferences prefs = AppPreferences.getInstance(app);
		prefs.setBackupReminder(true);
		// The first three factors multiply as int (777600), and the long literal widens the
		// product. Nine days is 777,600,000 ms, which is expected to be too recent to post a
		// reminder.
		prefs.setLastBackupDay(System.currentTimeMillis() - 9 * 24 * 3600 * 1000L);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		deliver(boot);
		assertEquals(0, shadowOf(notifications()).size());

		// Eleven days (950,400,000 ms) must trigger the reminder. Together with the nine-day case,
		// this only bounds the threshold to somewhere between nine and eleven days.
		prefs.setLastBackupDay(System.currentTimeMillis() - 11 * 24 * 3600 * 1000L);
		deliver(boot);
		// The reminder is looked up by notification id 1.
		Notification reminder = shadowOf(notifications()).getNotification(1);
		assertEquals("We miss you.", reminder.tickerText.toString());
		assertEquals(MainLauncher.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		// Checks that the boot action resolves to BCastReceiver as its first registered receiver.
		assertTrue(shadowOf(app).getReceiversForIntent(boot).get(0) instanceof BCastReceiver);
	}

	@Test
	public void backgroundServiceShowsProtectionAndRamAlerts() {
		// Runs create and then startCommand with flags 0 and start id 1, as the system would when
		// starting the service.
		ServiceController<PasswordService> running = Robolectric.buildService(PasswordService.class).create().startCommand(0, 1);
		PasswordService service = running.get();
		Notification protection = shadowOf(service).getLastForegroundNotification();
		assertEquals("Your Phone is Protected! ", shadowOf(protection).getContentText().toString());

		// Switching to the RAM alert replaces the foreground notification, now with id 11.
		service.updateRamNotification(service, true);
		assertEquals(11, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("High RAM Use Alert", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());

		// The "ON_GOING_RAM" broadcast takes the service out of the foreground.
		// "ON_GOING_NOTIFICATION" then restores the protection notification under id 1.
		deliver(new Intent("ON_GOING_RAM"));
		assertTrue(shadowOf(service).isForegroundStopped());
		deliver(new Intent("ON_GOING_NOTIFICATION"));
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

		// Destroyed, the service no longer hears its actions and its periodic check ends.
		running.destroy();
		// After destroy, no receiver is left for the service's action.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("ON_GOING_RAM")).isEmpty());
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so the
			// exception is the proof that the check ended. The 60-second delay keeps the empty
			// task from ever running if scheduling succeeds.
			service.timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			fail("the periodic check still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void pushMessagePostsTheNotificationItsUrlDescribes() throws Exception {
		// notificationType "0" asks for a notification, and deepLink "sms" sets where its tap
		// goes.
		String url = serve("/push.json", "application/json",
				"{\"notificationType\":\"0\",\"title\":\"New backup tips\",\"message\":\"Read them\",\"deepLink\":\"sms\"}".getBytes());
		// The push carries only the URL of its payload under "payload", so the service must fetch
		// the JSON before it can post anything.
		Intent message = new Intent(app, MyFirebaseMessagingService.class).putExtra("payload", url);
		Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
		// The notification appears only after the fetched payload has been handled, so queued work
		// is run before the count is checked.
		idle();
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("New backup tips", shadowOf(posted).getContentTitle());
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MapperActivity.class.getName(), tap.getComponent().getClassName());
		MapperActivity mapper = launch(MapperActivity.class, tap);
		// Tapping leads through MapperActivity to an intent with id 3, the same value the "sms"
		// row of the routing table below expects.
		assertEquals(3, nextStarted(mapper).getIntExtra("id", 0));

		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
		// FcmManager.sendToken writes "token" into the same "fcm_manager" preferences, so the
		// stored value must equal the current instance token.
		assertEquals(FirebaseInstanceId.getInstance().getToken(),
				app.getSharedPreferences("fcm_manager", Context.MODE_PRIVATE).getString("token", null));
	}

	@Test
	public void deepLinksOpenTheirScreens() {
		// A LinkedHashMap keeps insertion order, so links are launched in a fixed order and each
		// failure names its key.
		Map<String, String> targets = new LinkedHashMap<>();
		targets.put(DeepLinkKeys.VALUE_SPLASH, SplashActivityV3.class.getName());
		targets.put(DeepLinkKeys.VALUE_DASHBOARD, MainLauncher.class.getName());
		targets.put(DeepLinkKeys.VALUE_SETTINGS, SettingsActivity.class.getName());
		targets.put(DeepLinkKeys.VALUE_APP_BACKUP, AppBackupActivity.class.getName());
		// Number values are compared with the "id" extra of the started intent, not with a class
		// name.
		targets.put(DeepLinkKeys.VALUE_PLAYLISTS, "5");
		targets.put(DeepLinkKeys.VALUE_BOOKMARKS, "1");
		targets.put(DeepLinkKeys.VALUE_CONTACTS, "8");
		targets.put(DeepLinkKeys.VALUE_CALL_LOGS, "2");
		targets.put(DeepLinkKeys.VALUE_SMS, "3");
		targets.put(DeepLinkKeys.VALUE_SYSTEM_SETTINGS, "6");
		// An unknown key must fall back to MainLauncher.
		targets.put("no-such-screen", MainLauncher.class.getName());
		// Store and share links start implicit intents, so they are compared by action. Share goes
		// through a chooser.
		targets.put(DeepLinkKeys.VALUE_MORE_APPS, Intent.ACTION_VIEW);
		targets.put(DeepLinkKeys.VALUE_RATE_APP, Intent.ACTION_VIEW);
		targets.put(DeepLinkKeys.VALUE_SHARE_APP, Intent.ACTION_CHOOSER);
		for (Map.Entry<String, String> target : targets.entrySet()) {
			MapperActivity mapper = launch(MapperActivity.class,
					new Intent(app, MapperActivity.class).putExtra(DeepLinkKeys.EXTRA_KEY, target.getKey()));
			Intent opened = nextStarted(mapper);
			// Reduces each started intent to one string: its action when it has no component, else
			// its "id" extra, else its class name. For example, "sms" gives an intent with id 3,
			// which becomes "3".
			String reached = opened.getComponent() == null ? opened.getAction()
					: opened.hasExtra("id") ? String.valueOf(opened.getIntExtra("id", 0)) : opened.getComponent().getClassName();
			assertEquals(target.getKey(), target.getValue(), reached);
			// MapperActivity must finish after every route, including the fallback.
			assertTrue(target.getKey(), mapper.isFinishing());
		}
		MapperActivity rateDetails = launch(MapperActivity.class,
				new Intent(app, MapperActivity.class).putExtra(DeepLinkKeys.EXTRA_KEY, DeepLinkKeys.VALUE_RATE_APP));
		assertTrue(nextStarted(rateDetails).getDataString().endsWith("details?id=" + app.getPackageName()));

		MapperActivity promo = launch(MapperActivity.class,
				new Intent(app, MapperActivity.class).putExtra(DeepLinkKeys.EXTRA_KEY, DeepLinkKeys.VALUE_PROMO));
		// The promo link shows the "Rate Us" dialog instead of starting anything. Dismissing it
		// with the negative button must still finish the activity.
		assertEquals("Rate Us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(promo.isFinishing());

		// Both the full_ads link and a missing (null) link start nothing, yet still close
		// MapperActivity.
		for (String quiet : new String[] { DeepLinkKeys.VALUE_FULL_ADS, null }) {
			MapperActivity mapper = launch(MapperActivity.class,
					new Intent(app, MapperActivity.class).putExtra(DeepLinkKeys.EXTRA_KEY, quiet));
			assertNull(nextStarted(mapper));
			assertTrue(mapper.isFinishing());
		}
	}

	@Test
	public void inAppPromptShowsItsImageAndOpensItsTarget() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a real 40x20 PNG in memory, so the prompt gets bytes it can decode.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String image = serve("/promo.png", "image/png", png.toByteArray());
		// The "text_shared" extra holds the image URL and the tap target, joined by a comma.
		InAppPrompt prompt = launch(InAppPrompt.class, new Intent(app, InAppPrompt.class)
				.putExtra("text_shared", image + "," + SettingsActivity.class.getName()));
		ImageView view = prompt.findViewById(R.id.iv);
		assertNotNull(view.getDrawable());
		view.performClick();
		// A class name as target gives an explicit intent for that activity.
		assertEquals(SettingsActivity.class.getName(), nextStarted(prompt).getComponent().getClassName());

		prompt = launch(InAppPrompt.class, new Intent(app, InAppPrompt.class)
				.putExtra("text_shared", image + ",https://offer.test/page"));
		prompt.findViewById(R.id.iv).performClick();
		Intent offer = nextStarted(prompt);
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		assertEquals(Uri.parse("https://offer.test/page"), offer.getData());
	}

	@Test
	public void linkActionsOpenStoreShareMailAndDialogs() {
		MainLauncher home = launch(MainLauncher.class);
		// Rate Us goes through a dialog first. Only its positive button opens the store page, so
		// the click and idle come before the check.
		home.findViewById(R.id.nav_rate_us).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), nextStarted(home).getData());

		home.findViewById(R.id.nav_more_apps).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted(home).getAction());
		home.findViewById(R.id.nav_share).performClick();
		// The share action starts a chooser, so the real share intent is read from its
		// EXTRA_INTENT.
		Intent share = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
		home.findViewById(R.id.nav_feedback).performClick();
		Intent mail = nextStarted(home);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		home.findViewById(R.id.nav_app_lock).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted(home).getAction());

		home.findViewById(R.id.nav_Aboutus).performClick();
		// The About dialog is titled with the app's label.
		assertEquals("Super Backup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		home.findViewById(R.id.nav_remove_ads).performClick();
		assertEquals("Not purchased: ads stay on.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void completionScreenFillsThenShowsItsMessage() {
		CompleteActivity done = launch(CompleteActivity.class,
				new Intent(app, CompleteActivity.class).putExtra(CompleteActivity.KEY, "Backup Created Successfully"));
		// Runs 30 steps of 100 ms, three seconds of main-looper time in total, drawing a frame at
		// each step so the fill animation can advance to its end.
		for (int frame = 0; frame < 30; frame++) {
			drawFrame(done);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The bar must be full before the message row becomes visible with the text passed under
		// CompleteActivity.KEY.
		assertEquals(100, ((android.widget.ProgressBar) done.findViewById(R.id.progressBar)).getProgress());
		assertEquals(View.VISIBLE, done.findViewById(R.id.linear).getVisibility());
		assertEquals("Backup Created Successfully",
				((android.widget.TextView) done.findViewById(R.id.prompttext)).getText().toString());
		done.findViewById(R.id.okLayout).performClick();
		assertTrue(done.isFinishing());
	}
}
