/*
 * Exports the phone call log through SimpleExporter, reading rows from the CallLog.Calls provider
 * under the element name "call".
 */
package com.lanlevio.superbackup.systembackup.exporter;

import android.annotation.SuppressLint;
import android.provider.CallLog;

import com.lanlevio.superbackup.MainLauncher;
import com.lanlevio.superbackup.R;

public class CallLogExporter extends SimpleExporter {

	public static final String NAME = "calllogs";
	public static final int ID = 2;
	public static final int NAMEID = R.string.calllogs;

	@SuppressLint({ "InlinedApi", "NewApi" })
	public CallLogExporter(ExportTask myExportTask) {
		// Above SDK 13 the selection excludes voicemail entries by type; on older versions no
		// selection is passed.
		super("call", CallLog.Calls.CONTENT_URI,
				(MainLauncher.sdkVersion > 13) ? CallLog.Calls.TYPE + "!= "
						+ CallLog.Calls.VOICEMAIL_TYPE : null, myExportTask);
	}

}
