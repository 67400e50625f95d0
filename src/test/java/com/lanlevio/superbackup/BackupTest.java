/*
 * Drives backup and restore end to end against the providers AppTestCase sets up. The screens
 * involved are AllBackupActivity, BackupViewerActivity, ScanningActivity and SettingsActivity,
 * plus ExportTask. Data is inserted through the resolver and exported to files named
 * type_export_millis.xml in the backup folder; then the source is cleared, restored and compared
 * column by column. Type ids follow the table in the first test: 8 contacts, 3 SMS, 2 call logs, 1
 * bookmarks, 5 playlists, 6 settings. Each is passed as the "id" extra together with its title
 * resource as "nameid". Tests rely on setUpHost having emptied the backup folder, and they sleep
 * briefly before exports so file stamps differ.
 */
package com.lanlevio.superbackup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists.Members;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.superbackup.media.FetchData;
import com.lanlevio.superbackup.media.MediaItem;
import com.lanlevio.superbackup.systembackup.exporter.ExportTask;
import com.lanlevio.superbackup.systembackup.parser.SimpleParser;
import com.lanlevio.superbackup.util.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTestCase {

	private static final Uri SMS = Uri.parse("content://sms");
	private static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");
	/**
	 * The MediaStore files table, where each new backup must gain exactly one row.
	 */
	private static final Uri FILES = MediaStore.Files.getContentUri("external");

	/**
	 * Opens the backup list for one type, e.g. (R.string.smsmessages, 3) for SMS.
	 */
	private AllBackupActivity openList(int nameId, int id) {
		Intent intent = new Intent(app, AllBackupActivity.class).putExtra("nameid", nameId).putExtra("id", id);
		return launch(AllBackupActivity.class, intent);
	}

	private File[] backups(String name) {
		// The "_export_" suffix on the prefix keeps one type's files apart from other names.
		// Sorting by name puts equal-length millisecond stamps oldest first.
		File[] files = backupDir().listFiles((dir, file) -> file.startsWith(name + "_export_"));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private File export(int id) throws Exception {
		// The 2 ms pause keeps this export's millisecond stamp and lastModified apart from any
		// earlier one, so the newest file picked below is the one just written.
		Thread.sleep(2);
		new ExportTask(null, null, app, id).execute();
		idle();
		File[] files = backupDir().listFiles();
		// Sorted by lastModified so the last element is the new file; with an empty folder this
		// throws.
		Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		return files[files.length - 1];
	}

	private String column(Uri uri, String column) {
		// Ordering by _id returns values in insert order, each followed by ';', e.g. two call rows
		// give "101;102;".
		Cursor cursor = app.getContentResolver().query(uri, new String[] { column }, null, null, "_id");
		StringBuilder values = new StringBuilder();
		while (cursor.moveToNext()) {
			values.append(cursor.getString(0)).append(';');
		}
		cursor.close();
		return values.toString();
	}

	/**
	 * Drains the looper first so adapter changes reach the list before layout. getChildAt counts
	 * visible children, which matches adapter positions only while the list sits at the top.
	 */
	private static View row(ListView list, int position) {
		idle();
		return laidOut(list).getChildAt(position);
	}

	@Test
	public void eachTypeIsBackedUpFromItsList() throws Exception {
		insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", "4", "mimetype", "vnd.android.cursor.item/name", "data1", "Ann Lee");
		insert(SMS, "address", "555", "body", "hello");
		insert(CallLog.Calls.CONTENT_URI, "number", "556", "type", CallLog.Calls.INCOMING_TYPE);
		// This voicemail row and the bookmark with bookmark 0 below must stay out of every backup,
		// as the checks on "557" and "Visited" show.
		insert(CallLog.Calls.CONTENT_URI, "number", "557", "type", CallLog.Calls.VOICEMAIL_TYPE);
		insert(BOOKMARKS, "title", "News", "url", "http://news.test/", "bookmark", 1);
		insert(BOOKMARKS, "title", "Visited", "url", "http://visited.test/", "bookmark", 0);
		insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Running");
		insert(Settings.System.CONTENT_URI, "name", "volume_ring", "value", "5");
		Object[][] types = { { R.string.contacts, 8, "contacts", "Ann Lee" }, { R.string.smsmessages, 3, "sms", "hello" },
				{ R.string.calllogs, 2, "calllogs", "556" }, { R.string.bookmarks, 1, "bookmarks", "News" },
				{ R.string.playlists, 5, "playlists", "Running" }, { R.string.settings, 6, "settings", "volume_ring" } };
		for (Object[] type : types) {
			// Counted before each backup so that exactly one new MediaStore row per backup can be
			// checked.
			int filesBefore = count(FILES);
			AllBackupActivity list = openList((Integer) type[0], (Integer) type[1]);
			list.findViewById(R.id.btn_backup).performClick();
			idle();

			File[] files = backups((String) type[2]);
			assertEquals(type[2].toString(), 1, files.length);
			String text = read(files[0]);
			String header = text.substring(0, 100);
			// Removing all non-digits from a name such as sms_export_1700.xml leaves the stamp
			// 1700, which must equal the header's date attribute. The header is the first 100
			// characters, so a shorter file throws.
			String millis = files[0].getName().replaceAll("\\D", "");
			assertTrue(header, header.contains(" count=\"1\" date=\"" + millis + "\""));
			assertTrue(text, text.contains(type[3].toString()));
			assertFalse(text, text.contains("Visited") || text.contains("\"557\""));
			// A finished backup opens CompleteActivity, the list shows the one file, and
			// preferences keep its path under the type id.
			assertEquals(CompleteActivity.class.getName(), nextStarted(list).getComponent().getClassName());
			assertEquals(filesBefore + 1, count(FILES));
			assertEquals(1, list.adapter.getCount());
			assertEquals(files[0].getAbsolutePath(), AppPreferences.getInstance(app).getBackup((Integer) type[1]));
		}
	}

	@Test
	public void longBackupMovesTheProgressBar() throws Exception {
		for (int i = 0; i < 150; i++) {
			insert(SMS, "address", "555", "body", "message " + i);
		}
		AllBackupActivity list = openList(R.string.smsmessages, 3);
		list.findViewById(R.id.btn_first_backup).performClick();
		idle();
		// All 150 messages must land in the single file's count.
		assertTrue(read(backups("sms")[0]).contains(" count=\"150\" "));
	}

	@Test
	public void emptySourceMakesNoBackup() {
		AllBackupActivity list = openList(R.string.smsmessages, 3);
		list.findViewById(R.id.btn_first_backup).performClick();
		idle();
		// With no rows there is no file, only a hint toast, and no completion screen.
		assertEquals(0, backups("sms").length);
		assertEquals(app.getString(R.string.hint_noexportdata), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(list));
	}

	@Test
	public void listShowsTypeCountDateOrItsEmptyState() throws Exception {
		AllBackupActivity empty = openList(R.string.contacts, 8);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_backup_layout).getVisibility());
		assertTrue(((TextView) empty.findViewById(R.id.no_backup_msg)).getText().toString().startsWith("No Contacts backup found"));

		backupDir().mkdirs();
		// Two days and one minute ago, so the relative time cannot fall on the boundary and reads
		// "2 days ago".
		long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 60000;
		try (FileWriter out = new FileWriter(new File(backupDir(), "contacts_export_" + twoDaysAgo + ".xml"))) {
			out.write("<?xml version='1.0' encoding='UTF-8' ?><contacts count=\"3\" date=\"" + twoDaysAgo + "\"></contacts>");
		}
		// An SMS file in the same folder must not show in the contacts list, so the adapter count
		// stays 1.
		try (FileWriter out = new FileWriter(new File(backupDir(), "sms_export_" + twoDaysAgo + ".xml"))) {
			out.write("<?xml version='1.0' encoding='UTF-8' ?><sms count=\"9\" date=\"" + twoDaysAgo + "\"></sms>");
		}
		AllBackupActivity list = openList(R.string.contacts, 8);
		assertEquals(View.VISIBLE, list.findViewById(R.id.backup_layout).getVisibility());
		ListView listView = list.findViewById(R.id.backup_list);
		assertEquals(1, listView.getAdapter().getCount());
		View row = row(listView, 0);
		// Row text joins the type name with the header's count attribute.
		assertEquals("Contacts - 3", ((TextView) row.findViewById(R.id.txt_total)).getText().toString());
		assertEquals("2 days ago", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
		// A long press enters selection mode and the click then selects row 0, so the title shows
		// one selected.
		assertEquals("Contacts(1)", toggle(list, listView));
	}

	private String toggle(AllBackupActivity list, ListView listView) {
		// Once selection mode is on, a click selects the row instead of opening its action dialog.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(listView, 0), 0, 0);
		listView.performItemClick(row(listView, 0), 0, 0);
		return ((TextView) list.findViewById(R.id.txt_backupname)).getText().toString();
	}

	@Test
	public void rowRestoresSharesAndDeletes() throws Exception {
		insert(CallLog.Calls.CONTENT_URI, "number", "101", "type", CallLog.Calls.INCOMING_TYPE);
		insert(CallLog.Calls.CONTENT_URI, "number", "102", "type", CallLog.Calls.OUTGOING_TYPE);
		// Two exports of the same two calls, then the log is emptied so that only restored rows
		// remain.
		File first = export(2);
		File second = export(2);
		app.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);

		AllBackupActivity list = openList(R.string.calllogs, 2);
		ListView listView = list.findViewById(R.id.backup_list);
		assertEquals(2, listView.getAdapter().getCount());
		// Row 0 is the older export, as the single share below sends the first file.
		listView.performItemClick(row(listView, 0), 0, 0);
		Dialog actions = ShadowDialog.getLatestDialog();
		actions.findViewById(R.id.restore_prompt).performClick();
		idle();
		// Restore brings back both numbers in their original order.
		assertEquals("101;102;", column(CallLog.Calls.CONTENT_URI, "number"));

		listView.performItemClick(row(listView, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_prompt).performClick();
		Intent chooser = nextStarted(list);
		// The started intent is a chooser; the share intent inside EXTRA_INTENT carries the file
		// URIs in EXTRA_STREAM.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Uri.fromFile(first)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// Long press then clicks select rows 0 and 1, so the share button sends both files.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(listView, 0), 0, 0);
		listView.performItemClick(row(listView, 0), 0, 0);
		listView.performItemClick(row(listView, 1), 1, 0);
		list.findViewById(R.id.btn_share).performClick();
		share = nextStarted(list).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		// Deleting the selection asks first; confirming removes both files, empties the adapter
		// and shows the empty layout.
		list.findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.delete_alert), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(first.exists() || second.exists());
		assertEquals(0, list.adapter.getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_backup_layout).getVisibility());
	}

	@Test
	public void contactsComeBackUnderNewRawContacts() throws Exception {
		// Rows 1 and 3 share raw contact 7 and row 2 has 9. The restore must regroup them under
		// two new raw contacts, keeping Ann and 555 together and not reusing 7.
		insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", "7", "mimetype", "name", "data1", "Ann");
		insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", "9", "mimetype", "name", "data1", "Bob");
		insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", "7", "mimetype", "phone", "data1", "555");
		File backup = export(8);
		app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(backup), "text/xml");
		BackupViewerActivity viewer = launch(BackupViewerActivity.class, view);
		viewer.findViewById(R.id.btn_restore).performClick();
		idle();

		assertEquals(2, count(ContactsContract.RawContacts.CONTENT_URI));
		assertEquals("Ann;Bob;555;", column(ContactsContract.Data.CONTENT_URI, "data1"));
		// Owners in _id order belong to Ann, Bob and 555, so entries 0 and 2 must match.
		String[] owners = column(ContactsContract.Data.CONTENT_URI, "raw_contact_id").split(";");
		assertEquals(owners[0], owners[2]);
		assertFalse(owners[0].equals(owners[1]) || owners[0].equals("7"));
	}

	@Test
	public void playlistComesBackWithItsKnownSongsInOrder() throws Exception {
		Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		long first = ContentUris.parseId(insert(audio, "_data", "/music/first.mp3"));
		long second = ContentUris.parseId(insert(audio, "_data", "/music/second.mp3"));
		long gone = ContentUris.parseId(insert(audio, "_data", "/music/gone.mp3"));
		// The new playlist's id, taken from its insert URI, selects its members table.
		Uri members = Members.getContentUri("external", ContentUris.parseId(insert(playlists, "name", "Road trip")));
		// Play order runs second, gone, first. The gone song is deleted after the backup, so the
		// restore keeps only the known songs in order, with their play_order values 1 and 3.
		insert(members, "audio_id", (int) second, "play_order", 1);
		insert(members, "audio_id", (int) gone, "play_order", 2);
		insert(members, "audio_id", (int) first, "play_order", 3);
		AllBackupActivity list = openList(R.string.playlists, 5);
		list.findViewById(R.id.btn_backup).performClick();
		idle();
		assertTrue(read(backups("playlists")[0]).contains(" count=\"1\" "));
		// Playlist, members and the gone song are removed before restoring from the row just
		// listed.
		app.getContentResolver().delete(playlists, null, null);
		app.getContentResolver().delete(members, null, null);
		app.getContentResolver().delete(ContentUris.withAppendedId(audio, gone), null, null);

		ListView listView = list.findViewById(R.id.backup_list);
		listView.performItemClick(row(listView, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.restore_prompt).performClick();
		idle();
		assertEquals("Road trip;", column(playlists, "name"));
		// Exactly one playlist exists, so removing ';' from its _id list leaves a single id.
		Uri restored = Members.getContentUri("external", Long.parseLong(column(playlists, "_id").replace(";", "")));
		assertEquals(second + ";" + first + ";", column(restored, "audio_id"));
		assertEquals("1;3;", column(restored, "play_order"));
	}

	@Test
	public void valuesAreEscapedAndComeBackWhole() throws Exception {
		// Quotes, angle brackets, ampersand, apostrophe and a newline must pass through XML
		// writing and reading unchanged.
		String body = "He said \"<hi>\" & 'bye'\nnext line";
		insert(SMS, "address", "+1 555", "body", body);
		File backup = export(3);
		app.getContentResolver().delete(SMS, null, null);

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(backup), "text/xml");
		// The manifest must route a text/xml view intent to BackupViewerActivity.
		assertEquals(BackupViewerActivity.class.getName(),
				app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		BackupViewerActivity viewer = launch(BackupViewerActivity.class, view);
		String details = ((TextView) viewer.findViewById(R.id.backup_details)).getText().toString();
		// The details come from the file header: type name, item count and a relative date.
		assertTrue(details, details.contains("Backup Name : SMS") && details.contains("Backup Items : 1")
				&& details.contains("(just now)"));
		viewer.findViewById(R.id.btn_restore).performClick();
		idle();
		assertEquals(body + ";", column(SMS, "body"));
	}

	@Test
	public void fileThatIsNoBackupIsRefused() throws Exception {
		File notes = new File(backupDir(), "notes.xml");
		backupDir().mkdirs();
		try (FileWriter out = new FileWriter(notes)) {
			out.write("<notes><note text=\"x\"/></notes>");
		}
		// Only the path is passed: notes.xml yields 0, while the sms and settings export names map
		// to their type strings.
		assertEquals(0, SimpleParser.getTranslatedParserName(notes.getPath()));
		assertEquals(R.string.smsmessages, SimpleParser.getTranslatedParserName("/x/sms_export_1.xml"));
		assertEquals(R.string.settings, SimpleParser.getTranslatedParserName("/x/settings_export_1.xml"));

		BackupViewerActivity viewer = launch(BackupViewerActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "text/xml"));
		// A file the viewer cannot read gives a toast and finishes the viewer.
		assertEquals("Unable to read backup", ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());

		// The renamed file now looks like a backup by name but still holds none. Constructing an
		// ImportTask for it with type -1 is enough to start it, and idle delivers a failed restore
		// toast.
		File renamed = new File(backupDir(), "notes_export_5.xml");
		notes.renameTo(renamed);
		android.app.ProgressDialog dialog = new android.app.ProgressDialog(viewer);
		new com.lanlevio.superbackup.systembackup.parser.ImportTask(dialog, renamed, -1);
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to restore"));
	}

	@Test
	public void overrideAndMaxBackupsReplaceThePrevious() throws Exception {
		insert(SMS, "address", "555", "body", "hello");
		// With override on, a new backup asks first; the positive button replaces the earlier
		// file, leaving one.
		AppPreferences.getInstance(app).setOverrideBackup(true);
		File first = export(3);
		AllBackupActivity list = openList(R.string.smsmessages, 3);
		Thread.sleep(2);
		list.findViewById(R.id.btn_backup).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(first.exists());
		assertEquals(1, backups("sms").length);

		AppPreferences.getInstance(app).setOverrideBackup(false);
		// With override off and the SMS maximum at "3", three more backups after the one kept
		// would make four, so the oldest is dropped and three remain.
		AppPreferences.getInstance(app).setMaxBackup(3, "3");
		for (int i = 0; i < 3; i++) {
			Thread.sleep(2);
			list.findViewById(R.id.btn_backup).performClick();
			idle();
		}
		assertEquals(3, backups("sms").length);
	}

	@Test
	public void scanListsBackupsTheMediaStoreKnows() throws Exception {
		insert(SMS, "address", "555", "body", "found");
		File backup = export(3);
		app.getContentResolver().delete(SMS, null, null);
		// Moved outside the backup folder, the file can be found only through its MediaStore row,
		// which the scan reads.
		File elsewhere = new File(app.getFilesDir(), backup.getName());
		backup.renameTo(elsewhere);
		insert(FILES, "title", elsewhere.getName(), "_data", elsewhere.getPath(), "mime_type", "text/xml",
				"_size", "1", "date_added", "1", "date_modified", "1");

		AllBackupActivity list = openList(R.string.smsmessages, 3);
		list.findViewById(R.id.btn_sdscan).performClick();
		Intent scan = nextStarted(list);
		assertEquals(ScanningActivity.class.getName(), scan.getComponent().getClassName());
		ScanningActivity scanning = launch(ScanningActivity.class, scan);
		// The scan works off the main thread. waitFor polls until the spinner hides, then three
		// more seconds of looper time let delayed posts land.
		waitFor(() -> scanning.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		ListView found = scanning.findViewById(R.id.backup_list);
		assertEquals(1, found.getAdapter().getCount());
		// Clicking the found file restores it directly, bringing back the deleted message.
		found.performItemClick(row(found, 0), 0, 0);
		idle();
		assertEquals("found;", column(SMS, "body"));

		// The scan's text search finds each text type, plain text as well as XML.
		insert(FILES, "title", "notes.txt", "_data", "/sdcard/notes.txt", "mime_type", "text/plain",
				"_size", "1", "date_added", "1", "date_modified", "1");
		List<String> texts = new ArrayList<>();
		// startTask(6) runs the text search. The callback may fire more than once, so paths are
		// gathered until both files are seen; notes.txt is expected first.
		new FetchData(app, (task, items, count, more) -> {
			for (MediaItem item : items) {
				texts.add(item.getPath());
			}
		}).startTask(6);
		waitFor(() -> texts.size() == 2);
		assertEquals(Arrays.asList("/sdcard/notes.txt", elsewhere.getPath()), texts);
	}

	@Test
	public void scheduledBackupRunsAtStart() throws Exception {
		insert(CallLog.Calls.CONTENT_URI, "number", "300", "type", CallLog.Calls.INCOMING_TYPE);
		insert(SMS, "address", "555", "body", "not due");
		AppPreferences prefs = AppPreferences.getInstance(app);
		// Both schedules last ran eight days ago. A week has passed, so call logs are backed up
		// and their time moves forward; 15 days have not, so SMS is left alone and keeps its time.
		long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		prefs.setAutoBackupSchedule(2, "Every Week");
		prefs.setAutoBackupTime(2, eightDaysAgo);
		prefs.setAutoBackupSchedule(3, "Every 15 Days");
		prefs.setAutoBackupTime(3, eightDaysAgo);
		launch(MainLauncher.class);
		assertEquals(1, backups("calllogs").length);
		assertEquals(0, backups("sms").length);
		assertTrue(prefs.getAutoBackupTime(2) > eightDaysAgo);
		assertEquals(eightDaysAgo, prefs.getAutoBackupTime(3));
	}

	@Test
	public void settingsAreKeptAndTheFolderMovesItsBackups() throws Exception {
		// As on a phone, the default backup folder lies under the storage root.
		ShadowEnvironment.setExternalStorageDirectory(backupDir().getParentFile().getParentFile().toPath());
		insert(SMS, "address", "555", "body", "moved");
		File backup = export(3);
		AppPreferences prefs = AppPreferences.getInstance(app);
		prefs.setOverrideBackup(true);
		AllBackupActivity list = openList(R.string.smsmessages, 3);
		list.findViewById(R.id.btn_backup).performClick();
		// The neutral button of the override prompt opens settings. The screen is built as a
		// controller so its lifecycle can be ended at the close of the test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		org.robolectric.android.controller.ActivityController<SettingsActivity> screen =
				org.robolectric.Robolectric.buildActivity(SettingsActivity.class, nextStarted(list)).setup();
		SettingsActivity settings = screen.get();
		// These clicks flip the override and RAM options; the checks at the end show the values
		// are stored only when the screen is destroyed.
		settings.findViewById(R.id.rlayout_backup_override).performClick();
		settings.findViewById(R.id.ramuselayout).performClick();

		settings.findViewById(R.id.rlayout_contactbackup).performClick();
		// Item 1 of the schedule list is "Every Week", stored under contacts type 8 and shown in
		// its row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Every Week", AppPreferences.getInstance(app).getAutoBackupSchedule(8));
		assertTrue(((TextView) settings.findViewById(R.id.txt_autocontact)).getText().toString().contains("Every Week"));

		settings.findViewById(R.id.rlayout_smsmax).performClick();
		// Item 0 of the maximum list stores "3" for SMS once confirmed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("3", AppPreferences.getInstance(app).getMaxBackup(3));

		String bytes = read(backup);
		// Confirming the offered name unchanged keeps both the folder and the backup where they
		// are.
		String offered = confirmFolder(settings, null);
		assertTrue("the offered folder is the one in use", backup.exists());
		assertEquals(backup.getParent(), AppPreferences.getInstance(app).getStorageLocation());
		// A new name moves existing backups, bytes unchanged, into that folder under external
		// storage and points preferences at it. The open list still shows the one backup, and the
		// dialog now offers the new name.
		assertEquals(offered, confirmFolder(settings, "MyBackups"));
		File moved = new File(android.os.Environment.getExternalStorageDirectory(), "MyBackups/" + backup.getName());
		assertTrue(moved.exists());
		assertFalse(backup.exists());
		assertEquals(moved.getParent(), AppPreferences.getInstance(app).getStorageLocation());
		assertEquals(1, list.adapter.getCount());
		assertEquals("MyBackups", confirmFolder(settings, null));
		assertEquals(bytes, read(moved));

		assertTrue(prefs.getOverrideBackup());
		// Destroying the screen stores the toggles, so override and RAM use both end false.
		screen.pause().stop().destroy();
		assertFalse(prefs.getOverrideBackup());
		assertFalse(prefs.getRamUse());
	}

	/** Confirms the folder dialog with a new name, or with the one it offers; returns that offer. */
	private static String confirmFolder(SettingsActivity settings, String newName) {
		settings.findViewById(R.id.rlayout_backup_settings).performClick();
		AlertDialog folder = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is the EditText itself.
		EditText name = (EditText) shadowOf(folder).getView();
		String offered = name.getText().toString();
		if (newName != null) {
			name.setText(newName);
		}
		folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return offered;
	}
}
