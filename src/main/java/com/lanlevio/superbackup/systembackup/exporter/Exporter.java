/*
 * Base of every backup kind, and the factory that builds exporters by numeric id or by a backup
 * file's name. getById creates the concrete exporter and sets its file-name prefix and title
 * resource; getByFileName tries each id in IDS and matches that prefix. export writes files and
 * records their paths, while restore and restoreChild replay parsed rows.
 */
package com.lanlevio.superbackup.systembackup.exporter;

import android.content.ContentResolver;
import android.content.ContentValues;

/**
 * One kind of backup: reads its rows from the phone and writes them to a file, and puts such rows
 * back on restore.
 */
public abstract class Exporter {

	/** Every backup type id, in the order the lookups try them. */
	private static final int[] IDS = { ContactsExporter.ID, SmsExporter.ID, CallLogExporter.ID,
			BookmarkExporter.ID, PlaylistExporter.ID, SettingsExporter.ID };

	protected String name;
	protected int nameId;
	protected String[] exportedFilenames;
	/**
	 * Set by cancel, possibly from another thread, and polled by the export loop; volatile makes
	 * the write visible there.
	 */
	protected volatile boolean canceled;

	/**
	 * Returns null for an unknown id. task may be null when only the name and title are needed, as
	 * in getByFileName.
	 */
	public static Exporter getById(int id, ExportTask task) {
		Exporter exporter;
		switch (id) {
		case ContactsExporter.ID:
			exporter = new ContactsExporter(task);
			exporter.setName(ContactsExporter.NAME, ContactsExporter.NAMEID);
			break;
		case SmsExporter.ID:
			exporter = new SmsExporter(task);
			exporter.setName(SmsExporter.NAME, SmsExporter.NAMEID);
			break;
		case CallLogExporter.ID:
			exporter = new CallLogExporter(task);
			exporter.setName(CallLogExporter.NAME, CallLogExporter.NAMEID);
			break;
		case BookmarkExporter.ID:
			exporter = new BookmarkExporter(task);
			exporter.setName(BookmarkExporter.NAME, BookmarkExporter.NAMEID);
			break;
		case PlaylistExporter.ID:
			exporter = new PlaylistExporter(task);
			exporter.setName(PlaylistExporter.NAME, PlaylistExporter.NAMEID);
			break;
		case SettingsExporter.ID:
			exporter = new SettingsExporter(task);
			exporter.setName(SettingsExporter.NAME, SettingsExporter.NAMEID);
			break;
		default:
			return null;
		}
		return exporter;
	}

	/**
	 * The exporter whose files are named like this one, {@code <NAME>_export_<millis>.xml}, or
	 * null.
	 */
	public static Exporter getByFileName(String fileName) {
		for (int id : IDS) {
			Exporter exporter = getById(id, null);
			// Example: sms_export_42.xml starts with "sms_export_", so the sms exporter is
			// returned. A file matching no prefix gives null.
			if (fileName.startsWith(exporter.name + "_export_")) {
				return exporter;
			}
		}
		return null;
	}

	private void setName(String name, int nameId) {
		this.name = name;
		this.nameId = nameId;
	}

	/**
	 * @return the number of rows written, 0 when there is nothing to export
	 */
	public abstract int export() throws Exception;

	/**
	 * Puts one row of a backup file back on the phone.
	 */
	public abstract void restore(ContentResolver resolver, ContentValues row);

	/**
	 * Puts back one element that the last restored row held inside its own; none here.
	 */
	public void restoreChild(ContentResolver resolver, ContentValues child) {
	}

	public String[] getExportedFilenames() {
		return exportedFilenames;
	}

	public void cancel() {
		canceled = true;
	}

	public int getTranslatedContentName() {
		return nameId;
	}
}
