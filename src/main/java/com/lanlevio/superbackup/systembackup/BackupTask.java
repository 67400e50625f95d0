/*
 * Wraps AsyncTask so that background work reports percents through setProgress. publishProgress
 * hands each percent to the UI thread, where onProgressUpdate moves the bar of the dialog that
 * subclasses share.
 */
package com.lanlevio.superbackup.systembackup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Base of the export and import tasks. Progress values are percents that move the dialog's bar; a
 * subclass may give 0 a meaning of its own.
 */
public abstract class BackupTask<Params, Result> extends AsyncTask<Params, Integer, Result> {

	protected ProgressDialog progressDialog;

	public BackupTask(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	/**
	 * Called from the background work; percents of 1 to 100 reach the dialog's bar.
	 */
	public void setProgress(int percent) {
		publishProgress(percent);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// A value of 0 never reaches the bar, so the bar keeps its last percent. A null dialog
		// skips every update.
		if (progressDialog != null && values[0] != 0) {
			progressDialog.setProgress(values[0]);
		}
	}
}
