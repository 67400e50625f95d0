/*
 * Runs a restore on a background thread, and the constructor starts it at once. onPreExecute shows
 * the dialog. doInBackground finds the exporter from the file name and streams the XML.
 * onPostExecute dismisses the dialog and toasts the row count or the error. Each depth-two element
 * becomes a restore call and each deeper element a restoreChild call on the same exporter, in file
 * order.
 */
package com.lanlevio.superbackup.systembackup.parser;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.lanlevio.superbackup.systembackup.BackupTask;
import com.lanlevio.superbackup.systembackup.exporter.Exporter;
import com.lanlevio.superbackup.util.AppUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Restores a backup file as soon as it is made: every row element of the file is put back through
 * the content resolver at the uri of the file's type, and the elements a row holds after it. count
 * is the row count from the file's header, -1 when unknown, and only scales the progress bar.
 */
public class ImportTask extends BackupTask<Void, Integer> {

	private final Context context;
	private final File file;
	private final int count;
	private Exception exception;

	public ImportTask(ProgressDialog progressDialog, File file, int count) {
		super(progressDialog);
		this.context = progressDialog.getContext();
		this.file = file;
		this.count = count;
		execute();
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(file.getName());
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int restored = 0;
		try {
			Exporter exporter = Exporter.getByFileName(file.getName());
			if (exporter == null) {
				throw new IllegalArgumentException(file.getName() + " is not a backup");
			}
			ContentResolver resolver = context.getContentResolver();
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(reader);
				// Cancellation is checked before each parser event, so a cancel stops between
				// elements and keeps what was already restored.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT
						&& !isCancelled(); event = parser.next()) {
					// Depth 1 is the root element holding count and date, and its attributes are
					// never restored.
					if (event == XmlPullParser.START_TAG && parser.getDepth() > 1) {
						ContentValues row = new ContentValues();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							row.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						// Deeper elements belong to the last row and count toward neither restored
						// nor progress.
						if (parser.getDepth() > 2) {
							exporter.restoreChild(resolver, row);
							continue;
						}
						exporter.restore(resolver, row);
						restored++;
						// Example: with count 40, the fifth row gives 5*100/40 = 12 percent. An
						// unknown count of -1 skips progress.
						if (count > 0) {
							setProgress(Math.max(1, restored * 100 / count));
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			exception = e;
			return -1;
		}
		return restored;
	}

	@Override
	protected void onPostExecute(Integer result) {
		progressDialog.dismiss();
		if (exception != null) {
			AppUtils.showToastMessage(context, "Unable to restore: " + exception.getMessage());
		} else {
			AppUtils.showToastMessage(context, "Restored " + result + " items");
		}
	}
}
