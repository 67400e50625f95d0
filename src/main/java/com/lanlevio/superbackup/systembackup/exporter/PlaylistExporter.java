/*
 * Backs up playlists with SimpleExporter's row writing, adding one song element per member inside
 * each playlist element. On restore, restore is called for a playlist element and then
 * restoreChild for each song after it. playlistId carries the new playlist's id from the first
 * call to the later ones, so the calls must come in file order.
 */
package com.lanlevio.superbackup.systembackup.exporter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists.Members;

import com.lanlevio.superbackup.R;

import org.xmlpull.v1.XmlSerializer;

/**
 * Exports the music playlists of the external storage, each with its songs in play order. A song
 * is named by its file's path, since audio ids differ from phone to phone; on restore a song that
 * the phone's media store does not know is skipped.
 */
public class PlaylistExporter extends SimpleExporter {

	public static final String NAME = "playlists";
	public static final int ID = 5;
	public static final int NAMEID = R.string.playlists;

	private static final String SONG = "song";
	private static final String PATH = "path";

	/** The id of the playlist created by the last restore. */
	private long playlistId;

	public PlaylistExporter(ExportTask myExportTask) {
		super("playlist", MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, myExportTask);
	}

	@Override
	protected void writeChildren(ContentResolver resolver, XmlSerializer xml, Cursor playlist) throws Exception {
		long id = playlist.getLong(playlist.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
		// Members are read in play order. A null cursor leaves the playlist with no songs in the
		// file.
		Cursor songs = resolver.query(Members.getContentUri("external", id),
				new String[] { Members.AUDIO_ID, Members.PLAY_ORDER }, null, null, Members.PLAY_ORDER);
		if (songs == null) {
			return;
		}
		while (songs.moveToNext()) {
			Cursor audio = resolver.query(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, songs.getLong(0)),
					new String[] { Media.DATA }, null, null, null);
			// A member whose audio row is gone or has no path is left out of the file.
			if (audio != null && audio.moveToFirst() && audio.getString(0) != null) {
				xml.startTag(null, SONG);
				xml.attribute(null, PATH, audio.getString(0));
				xml.attribute(null, Members.PLAY_ORDER, songs.getString(1));
				xml.endTag(null, SONG);
			}
			if (audio != null) {
				audio.close();
			}
		}
		songs.close();
	}

	@Override
	public void restore(ContentResolver resolver, ContentValues row) {
		// Keeps the new playlist's id for the restoreChild calls that follow.
		playlistId = ContentUris.parseId(insert(resolver, row));
	}

	@Override
	public void restoreChild(ContentResolver resolver, ContentValues song) {
		// Finds the song by its stored path. A null cursor or no match skips the song, and when
		// several rows match the first is used.
		Cursor audio = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID },
				Media.DATA + " = ?", new String[] { song.getAsString(PATH) }, null);
		if (audio == null) {
			return;
		}
		if (audio.moveToFirst()) {
			ContentValues member = new ContentValues();
			member.put(Members.AUDIO_ID, audio.getLong(0));
			member.put(Members.PLAY_ORDER, song.getAsInteger(Members.PLAY_ORDER));
			resolver.insert(Members.getContentUri("external", playlistId), member);
		}
		audio.close();
	}
}
