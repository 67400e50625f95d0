/*
 * Generic exporter. export queries the uri, streams each row as XML into a new file in the storage
 * location, reports progress per row, and records the file's path; restore inserts a parsed row
 * back at the same uri. Subclasses set projection and may override writeChildren and restore.
 * ImportTask reads the same layout back, taking depth-two elements as rows and deeper ones as
 * children.
 */
package com.lanlevio.superbackup.systembackup.exporter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Xml;

import com.lanlevio.superbackup.util.AppPreferences;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes every row of one content uri as an element {@code <tag column="value" .../>} under a root
 * element named after the exporter, whose count and date attributes come first in the file.
 * Binary columns, such as photos, are left out.
 */
public class SimpleExporter extends Exporter {

	private final String tag;
	private final Uri uri;
	private final String selection;
	private final ExportTask task;
	/** The columns to write; null writes them all. */
	protected String[] projection;

	public SimpleExporter(String tag, Uri uri, String selection, ExportTask task) {
		this.tag = tag;
		this.uri = uri;
		this.selection = selection;
		this.task = task;
	}

	@Override
	public int export() throws Exception {
		Context context = task.getContext();
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
		// A null cursor or an empty result writes no file, leaves exportedFilenames as it was, and
		// returns 0.
		if (cursor == null) {
			return 0;
		}
		try {
			int count = cursor.getCount();
			if (count == 0) {
				return 0;
			}
			File dir = new File(AppPreferences.getInstance(context).getStorageLocation());
			dir.mkdirs();
			long date = System.currentTimeMillis();
			// Keep this name pattern: getByFileName finds the exporter from the prefix on import.
			File file = new File(dir, name + "_export_" + date + ".xml");
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(writer);
			xml.startDocument("UTF-8", null);
			xml.startTag(null, name);
			xml.attribute(null, "count", String.valueOf(count));
			xml.attribute(null, "date", String.valueOf(date));
			String[] columns = cursor.getColumnNames();
			int written = 0;
			// Cancel is checked once per row. Columns come from the cursor, so a null projection
			// writes every non-null, non-blob column.
			while (!canceled && cursor.moveToNext()) {
				xml.startTag(null, tag);
				for (int i = 0; i < columns.length; i++) {
					int type = cursor.getType(i);
					if (type != Cursor.FIELD_TYPE_NULL && type != Cursor.FIELD_TYPE_BLOB) {
						xml.attribute(null, columns[i], cursor.getString(i));
					}
				}
				writeChildren(context.getContentResolver(), xml, cursor);
				xml.endTag(null, tag);
				// Example: with count 300 the first row gives 1*100/300 = 0, which is raised to 1;
				// the last row gives 100.
				written++;
				// 0 would ask ExportTask for its message instead.
				task.setProgress(Math.max(1, written * 100 / count));
			}
			xml.endTag(null, name);
			xml.endDocument();
			writer.close();
			// A canceled export still closes the document, then deletes the partial file and
			// returns 0.
			if (canceled) {
				file.delete();
				return 0;
			}
			exportedFilenames = new String[] { file.getAbsolutePath() };
			return written;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Writes the elements that the cursor's current row holds inside its own; none here.
	 */
	protected void writeChildren(ContentResolver resolver, XmlSerializer xml, Cursor row) throws Exception {
	}

	@Override
	public void restore(ContentResolver resolver, ContentValues row) {
		insert(resolver, row);
	}

	/**
	 * Inserts the row at this exporter's uri, without its old _id, and returns the new row's uri.
	 */
	protected Uri insert(ContentResolver resolver, ContentValues row) {
		// The old _id is dropped so the provider assigns the new row its own id.
		row.remove(BaseColumns._ID);
		return resolver.insert(uri, row);
	}
}
