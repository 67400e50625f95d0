/*
 * Backs up every row at MainLauncher.smsUri as sms elements and restores each by plain insert.
 */
package com.lanlevio.superbackup.systembackup.exporter;

import com.lanlevio.superbackup.MainLauncher;
import com.lanlevio.superbackup.R;

/**
 * Exports the SMS messages of every box.
 */
public class SmsExporter extends SimpleExporter {

	public static final String NAME = "sms";
	public static final int ID = 3;
	public static final int NAMEID = R.string.smsmessages;

	public SmsExporter(ExportTask myExportTask) {
		super("sms", MainLauncher.smsUri, null, myExportTask);
	}
}
