/*
 * Backs up the rows of the system settings table with the generic row writer and restores each by
 * plain insert, under the settings file name.
 */
package com.lanlevio.superbackup.systembackup.exporter;

import android.provider.Settings;

import com.lanlevio.superbackup.R;

/**
 * Exports the system settings as name and value pairs. ID 6 waits 2000 ms in ExportTask.
 */
public class SettingsExporter extends SimpleExporter {

	public static final String NAME = "settings";
	public static final int ID = 6;
	public static final int NAMEID = R.string.settings;

	public SettingsExporter(ExportTask myExportTask) {
		super("setting", Settings.System.CONTENT_URI, null, myExportTask);
	}
}
