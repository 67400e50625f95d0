/*
 * Backs up contact data rows through SimpleExporter's generic export, and on restore rebuilds how
 * those rows were grouped into raw contacts. Rows that shared a raw contact id in the file end up
 * under one new raw contact. That contact is created for the first row seen with the id and kept
 * in the map for the later rows of the same restore, so one exporter instance must handle the
 * whole file.
 */
package com.lanlevio.superbackup.systembackup.exporter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.lanlevio.superbackup.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Exports the contacts' data rows (names, numbers, mails...). On restore each backed-up raw
 * contact is created anew and its data rows are put under it.
 */
public class ContactsExporter extends SimpleExporter {

	public static final String NAME = "contacts";
	public static final int ID = 8;
	public static final int NAMEID = R.string.contacts;

	/** Raw contact id in the file to the id of the raw contact created for it. */
	private final Map<String, Long> rawContactIds = new HashMap<String, Long>();

	public ContactsExporter(ExportTask myExportTask) {
		super("contact", Data.CONTENT_URI, null, myExportTask);
		projection = new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.IS_PRIMARY,
				Data.IS_SUPER_PRIMARY, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
				Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11,
				Data.DATA12, Data.DATA13, Data.DATA14 };
	}

	@Override
	public void restore(ContentResolver resolver, ContentValues row) {
		String backupId = row.getAsString(Data.RAW_CONTACT_ID);
		Long rawContactId = rawContactIds.get(backupId);
		// This is the first row for this file id, so an empty raw contact is inserted, with null
		// account type and name.
		if (rawContactId == null) {
			ContentValues account = new ContentValues();
			account.putNull(RawContacts.ACCOUNT_TYPE);
			account.putNull(RawContacts.ACCOUNT_NAME);
			rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, account));
			rawContactIds.put(backupId, rawContactId);
		}
		// Points the row at the new raw contact before the generic insert.
		row.put(Data.RAW_CONTACT_ID, rawContactId);
		super.restore(resolver, row);
	}
}
