package com.lanlevio.superbackup.systembackup.exporter;

import android.provider.MediaStore;

import com.lanlevio.superbackup.R;

/**
 * Exports the music playlists of the external storage.
 */
public class PlaylistExporter extends SimpleExporter {

	public static final String NAME = "playlists";
	public static final int ID = 5;
	public static final int NAMEID = R.string.playlists;

	public PlaylistExporter(ExportTask myExportTask) {
		super("playlist", MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, myExportTask);
	}
}
