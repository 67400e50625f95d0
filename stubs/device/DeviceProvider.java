/*
 * Stand-in for the phone's own content providers (contacts, SMS, call log, browser bookmarks,
 * media store files, images and playlists, system settings), which a device has and Robolectric
 * lacks. Registered at their authorities by the start and the tests, it keeps each uri's rows in
 * an SQLite table of its own, whose columns grow with what is inserted or asked for.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceProvider extends ContentProvider {

	public static final String[] AUTHORITIES = { "com.android.contacts", "sms", "call_log", "browser",
			"media", "settings" };

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = table(uri);
		try {
			if (projection != null) {
				addColumns(table, projection, null);
			}
			return db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		} catch (SQLiteException e) {
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		addColumns(table, values);
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		addColumns(table, values);
		return db.update(table, values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
		} catch (SQLiteException e) {
			return 0;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** One table per uri path, without a trailing row id: content://media/external/file/7 is media_external_file. */
	private static String table(Uri uri) {
		List<String> parts = new ArrayList<String>(uri.getPathSegments());
		if (rowId(uri) != null) {
			parts.remove(parts.size() - 1);
		}
		parts.add(0, uri.getAuthority());
		return TextUtils.join("_", parts).replaceAll("[^A-Za-z0-9_]", "_");
	}

	/** A uri ending in a row id selects that row too. */
	private static String where(Uri uri, String selection) {
		return rowId(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "_id = ?");
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		String id = rowId(uri);
		return id == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id });
	}

	private static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && TextUtils.isDigitsOnly(last) ? last : null;
	}

	private void addColumns(String table, ContentValues values) {
		addColumns(table, values.keySet().toArray(new String[0]), values);
	}

	/** A column first met with a number holds numbers, as the phone's own columns do. */
	private void addColumns(String table, String[] columns, ContentValues values) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Cursor existing = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		List<String> names = new ArrayList<String>();
		while (existing.moveToNext()) {
			names.add(existing.getString(existing.getColumnIndex("name")));
		}
		existing.close();
		for (String column : columns) {
			if (column.matches("[A-Za-z_][A-Za-z0-9_]*") && !names.contains(column)) {
				boolean number = values != null && values.get(column) instanceof Number;
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + (number ? " INTEGER" : ""));
				names.add(column);
			}
		}
	}
}
