/*
 * Runs one exporter, picked by id through Exporter.getById, as a background task with an optional
 * progress dialog. doInBackground waits an id-specific delay, posts a start progress value and
 * returns the exporter's count, or -1 after storing the thrown exception. onPostExecute turns that
 * count into toasts, deletes the previously recorded backup file when overriding or at the
 * configured limit, then saves the new file names and time in AppPreferences, refreshes the
 * adapter and notifies the listener. Whether a dialog was given decides if any user feedback or
 * listener call happens.
 */
package com.lanlevio.superbackup.systembackup.exporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lanlevio.superbackup.BackupAdapter;
import com.lanlevio.superbackup.R;
import com.lanlevio.superbackup.systembackup.BackupTask;
import com.lanlevio.superbackup.util.AppPreferences;

import java.io.File;

public class ExportTask extends BackupTask<Void, Integer> {

	private Context context;
	private Exporter exporter;
	private int id;
	private AppPreferences appPreference;

	private BackupAdapter allBackupAdapter;

	private Exception exception;
	private onBackupComplete backupComplete;

	public interface onBackupComplete {
		void onBackupComplete(File file);
	}

	public ExportTask(BackupAdapter allBackupAdapter,
			ProgressDialog pd, Context context, int id) {
		super(pd);
		this.context = context;
		if (pd != null) {
			pd.setButton(DialogInterface.BUTTON_POSITIVE, null,
					(DialogInterface.OnClickListener) null);
			pd.setTitle(R.string.dialog_export);
			// When a dialog is given, the context must implement onBackupComplete, or this cast
			// throws ClassCastException.
			backupComplete = (onBackupComplete) context;
		}
		exporter = Exporter.getById(id, this);
		appPreference = AppPreferences.getInstance(context);
		this.id = id;
		this.allBackupAdapter = allBackupAdapter;
	}

	public Context getContext() {
		return context;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		try {

			Thread.sleep(getSleep());
		} catch (InterruptedException ignored) {
			ignored.printStackTrace();
		}
		if (progressDialog != null)
			publishProgress(new Integer[] { 0, id });
		try {
			// The returned count reaches onPostExecute; on failure the exception is kept for the
			// error toast and -1 is returned.
			return exporter.export();
		} catch (Exception e) {
			e.printStackTrace();
			exception = e;
		}
		return -1;

	}

	@Override
	protected void onPostExecute(Integer result) {

		if (progressDialog != null) {
			progressDialog.setProgress(0);
			progressDialog.dismiss();
		}
		// Positive means files were written, 0 means nothing to export, -1 means the export threw.
		if (result.intValue() > 0) {
			String[] filenames = exporter.getExportedFilenames();
			if (progressDialog != null) {
				Toast.makeText(
						context,
						String.format(
								context.getString(R.string.message_exportedto),
								concat(filenames)), Toast.LENGTH_LONG)
						.show();
			}

			// "NA" marks that no earlier backup path is stored, so nothing is deleted.
			if (appPreference.getOverrideBackup() || isMaxLimitReached()) {
				String fileName = appPreference.getBackup(id);
				if (!fileName.equalsIgnoreCase("NA")) {
					File file = new File(fileName);
					if (file.exists()) {
						file.delete();
					}
				}
			}

			appPreference.setBackup(id, concat(filenames).toString());
			appPreference.setLastBackupDay(System.currentTimeMillis());

			if (allBackupAdapter != null) {
				allBackupAdapter.reset();
			}

			if (progressDialog != null)
				backupComplete.onBackupComplete(new File(concat(filenames)
						.toString()));

		} else if (result.intValue() == 0) {
			if (progressDialog != null)
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.hint_noexportdata), Toast.LENGTH_LONG)
						.show();
		} else if (result.intValue() == -1) {
			if (exception != null && progressDialog != null)
				Toast.makeText(
						context,
						String.format(
								context.getString(R.string.error_somethingwentwrong),
								exception.getMessage()), Toast.LENGTH_LONG)
						.show();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {

		if (exporter != null) {
			exporter.cancel();
		}

		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.setProgress(0);
		}
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {

		if (progressDialog != null)
			progressDialog.show();

		super.onPreExecute();
	}

	public Exporter getExporter() {
		return exporter;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		// Any value other than the start marker 0 is handled by the base class.
		if (values[0] == 0) {
			if (progressDialog != null && exporter != null) {
				progressDialog.setMessage(String.format(
						getContext().getString(R.string.hint_exporting),
						getContext().getString(
								exporter.getTranslatedContentName())));
			}
		} else {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Joins the non-null names with ", ", skipping nulls without extra separators; for {"a.xml",
	 * null, "b.xml"} it yields "a.xml, b.xml", and a null array gives an empty builder.
	 */
	private static StringBuilder concat(String[] filenames) {
		StringBuilder sb = new StringBuilder();
		int max = filenames != null ? filenames.length : 0;
		boolean isFirst = true;
		for (int i = 0; i < max; i++) {
			if (filenames[i] != null) {
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append(", ");
				}
				sb.append(filenames[i]);
			}
		}
		return sb;
	}

	/**
	 * Delay in milliseconds before exporting: 2500 for bookmarks and call logs, 2000 for settings,
	 * 0 otherwise.
	 */
	private int getSleep() {
		switch (id) {
		case BookmarkExporter.ID:
		case CallLogExporter.ID:
			return 2500;
		case SettingsExporter.ID:
			return 2000;
		}
		return 0;
	}

	/**
	 * "No limit" skips the check; otherwise, with a stored limit of "3" and 3 adapter entries, the
	 * limit counts as reached. A non-numeric value or any other exception is logged and treated as
	 * not reached.
	 */
	private boolean isMaxLimitReached() {
		boolean isMaxLimit = false;
		try {
			String maxBackup = AppPreferences.getInstance(context)
					.getMaxBackup(id);
			if (!maxBackup.equalsIgnoreCase("No limit")) {
				if (allBackupAdapter.getCount() >= Integer.parseInt(maxBackup)) {
					isMaxLimit = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMaxLimit;
	}
}
