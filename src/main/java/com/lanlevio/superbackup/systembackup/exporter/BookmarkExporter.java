/*
 * Exports browser bookmarks through SimpleExporter, using element name "bookmark", the browser
 * bookmarks content URI, and a selection keeping rows whose bookmark column is 1.
 */
package com.lanlevio.superbackup.systembackup.exporter;

import android.net.Uri;

import com.lanlevio.superbackup.R;

public class BookmarkExporter extends SimpleExporter {

	public static final String NAME = "bookmarks";
	public static final int ID = 1;
	public static final int NAMEID = R.string.bookmarks;

	public BookmarkExporter(ExportTask myExportTask) {
		super("bookmark", Uri.parse("content://browser/bookmarks"), "bookmark=1", myExportTask);
	}
}
