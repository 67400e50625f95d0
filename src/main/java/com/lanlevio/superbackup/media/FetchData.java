/*
 * Queries the Android MediaStore on a worker thread for images, videos, music, office and text
 * documents, PDFs and archives, and measures the used and total space of the primary storage and
 * of one mounted external volume. A caller builds the task with a callback and starts it through
 * startTask with an integer code. doInBackground maps that code to one or more search methods;
 * each fills a list or string field and returns the code that onProgressUpdate then uses on the UI
 * thread to choose what to hand to the callback. The MediaStore searches share one cursor field,
 * so they run one after another and each closes it before the next query replaces it.
 */
package com.lanlevio.superbackup.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The Integer parameter is the task code, progress values are the result codes returned by the
 * search methods, and there is no final result.
 */
public class FetchData extends AsyncTask<Integer, Integer, Void> {

	/**
	 * Supplies the ContentResolver for every query, including the per-track album art lookup.
	 */
	private Context mContext;
	private FetchCallback callback;
	/**
	 * Each list is replaced by a new one when its search starts, so a list already passed to the
	 * callback is not cleared by a later search of the same kind.
	 */
	private List<MediaItem> images;
	private List<MediaItem> videos;
	private List<MediaItem> audios;
	/**
	 * Created once and never reset; each progress update with code 7 appends the current
	 * officeDocs and textFiles to it, so its contents build up across such updates within this
	 * task.
	 */
	private List<MediaItem> allDocs = new ArrayList<>();
	private List<MediaItem> officeDocs;
	private List<MediaItem> textFiles;
	private List<MediaItem> pdfs;
	private List<MediaItem> archives;
	private List<MediaItem> otherList;
	private List<MediaItem> miscList;
	/**
	 * Holds the cursor of whichever query is running; mediaFromCursor reads its current row, so it
	 * must not be replaced while a loop is still iterating it.
	 */
	private Cursor cursor;
	private int selectedCount;
    /**
     * Static, so the value is shared by every FetchData instance; it must be set before a task
     * runs with code 15, which matches it exactly against the bucket name.
     */
    public static String imageBucketName = "";
    public static  String videoBucketName = "";
    /**
     * The constructor sets this to false and filterText to null, so the filtered query branches
     * are not taken for instances built through it; when taken, filterText is wrapped in % to
     * match any path containing it.
     */
    private final boolean hasFilter;
    private final String filterText;
    /**
     * Evaluated once, when the class loads, and then reused by every searchInternal call.
     */
    private static String storageRoot = Environment.getExternalStorageDirectory().getPath();

	/**
	 * Each extension is turned into a MIME type through MimeTypeMap, and queries match that MIME
	 * type exactly, so a file is found by its stored MIME type, not by its name's extension.
	 */
	private String[] pdfExtensions = new String[] {
			"pdf"
	};
	private String[] textExtensions = new String[] {
			"txt",
			"csv",
			"xml"
	};
	private String[] archiveExtensions = new String[] {
			"zip",
			"rar"
	};
	/**
	 * The order matters: searchOfficeDocs reads these by index and tags indexes 0 and 1 with kind
	 * 11, 2 and 3 with kind 12, and 4 with kind 13.
	 */
	private String[] officeExtensions = new String[] {
			"doc",
			"docx",
			"ppt",
			"pptx",
			"xls"
	};
	/**
	 * The audio search publishes a partial update whenever its list size is a multiple of this,
	 * for example after the 50th and 100th tracks.
	 */
	private int progressInterval = 50;

	/**
	 * The count argument carries the list size as text, except for codes 12 and 13 where it
	 * carries the storage info string; the second list is only filled for code 7.
	 */
	public interface FetchCallback {
		void onFetched(int task, final List<MediaItem> result, String count, List<MediaItem> results2);
	}

@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Leaves the filter off, so every query built by this instance uses the unfiltered selection.
	 */
	public FetchData(Context mContext, FetchCallback callback) {
		this.mContext = mContext;
		this.callback = callback;
		this.hasFilter = false;
		this.filterText = null;
		System.out.println("<<<checking FetchData.FetchData() Constructor ");
	}

	/**
	 * Runs on the worker thread; each publishProgress call queues an onProgressUpdate on the UI
	 * thread with the code the search returned, so the callback sees each kind only after its
	 * search has finished reading rows.
	 */
	@Override
protected Void doInBackground(Integer... params) {
System.out.println("<<<checking FetchData.FetchData() doInBackground " + params[0]);
	    switch (params[0]) {
		    case 1:
		    	publishProgress(searchImages());
		    	break;
		    case 2:
		    	publishProgress(searchAudio());
		    	break;
		    case 3:
		    	publishProgress(searchVideos());
		    	break;
			// Codes 5 and 6 run a single document search, while code 7 runs both of them and is
			// delivered as one combined update.
			case 5:
				publishProgress(searchOfficeDocs());
				break;
			case 6:
				publishProgress(searchTextDocs());
				break;
			case 7:
				publishProgress(searchDocuments());
				break;
		    case 8:
		    	publishProgress(searchPdfs());
		    	break;
		    case 10:
		    	publishProgress(searchArchives());
		    	break;
			case 12:
				publishProgress(searchInternal());
				break;
			case 13:
				publishProgress(searchExternal());
				break;
			case 15:
				publishProgress(searchImagesInBucket());
				break;
			case 16:
				publishProgress(searchVideosInBucket());
				break;
			// Code 102 runs only the two storage measurements, the same pair the default branch
			// starts with.
			case 102:
				publishProgress(searchInternal());
				publishProgress(searchExternal());
				break;
		    // Any code not listed above, such as 0, runs all eight searches in this order and
		    // produces eight separate callbacks.
		    default:
		    	publishProgress(searchInternal());
		    	publishProgress(searchExternal());
		    	publishProgress(searchImages());
		    	publishProgress(searchVideos());
		    	publishProgress(searchAudio());
		    	publishProgress(searchDocuments());
		    	publishProgress(searchArchives());
		    	publishProgress(searchPdfs());
	}
			return null;
}
	
	/**
	 * Runs on the UI thread after doInBackground returns and closes the cursor field if a search
	 * left it assigned.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Runs on the UI thread and reads the field for the code at the moment it runs, not at the
	 * moment publishProgress was called.
	 */
	@Override
	protected void onProgressUpdate(Integer ... params) {
		super.onProgressUpdate(params);
		switch (params[0]) {
			case 1:
				callback.onFetched(params[0], images, String.valueOf(images.size()), null);
				break;
			case 2:
				// The copy also keeps the list handed to the callback from changing as the worker
				// adds more tracks after this update.
				synchronized (audios) {
					callback.onFetched(params[0], new ArrayList<>(audios), String.valueOf(audios.size()), null);
				}
				break;
			case 3:
				callback.onFetched(params[0], videos, String.valueOf(videos.size()), null);
				break;
			case 4:
				callback.onFetched(params[0], otherList, String.valueOf(otherList.size()), null);
				break;
			case 5:
				callback.onFetched(params[0], officeDocs, String.valueOf(officeDocs.size()), null);
				break;
			case 6:
				callback.onFetched(params[0], textFiles, String.valueOf(textFiles.size()), null);
				break;
			case 7:
				// Office documents come first, then text files; the text list is also passed
				// separately so the callback can tell the two apart.
				allDocs.addAll(officeDocs);
				allDocs.addAll(textFiles);
				callback.onFetched(params[0], allDocs, String.valueOf(allDocs.size()), textFiles);
				break;
			case 8:
				callback.onFetched(params[0], pdfs, String.valueOf(pdfs.size()), null);
				break;
			case 9:
				callback.onFetched(params[0], null, String.valueOf(selectedCount), null);
				break;
			case 10:
				callback.onFetched(params[0], archives, String.valueOf(archives.size()), null);
				break;
			case 11:
				callback.onFetched(params[0], miscList, String.valueOf(miscList.size()), null);
				break;
			case 12:
				// The string has the form used/total#percent, for example "12.00 GB/32.00 GB#37".
				callback.onFetched(params[0], null, internalStorageInfo, null);
				break;
			case 13:
				// The string has the form path@used/total#percent, or is null when no usable
				// external volume was found.
				callback.onFetched(params[0], null, externalStorageInfo, null);
				break;
			case 14:
				// An empty list produces no callback for this code.
				if (otherList.size() > 0) {
					callback.onFetched(params[0], otherList, String.valueOf(otherList.size()), null);
				}
				break;
			case 15:
				callback.onFetched(params[0], images, String.valueOf(images.size()), null);
				break;
			case 16:
				callback.onFetched(params[0], videos, String.valueOf(videos.size()), null);
				break;
		}
	}
	
    /**
     * Sorts newest first by DATE_TAKEN, tags every item with kind 1 and returns 1 so
     * onProgressUpdate delivers images; a null cursor leaves the list empty, so the callback gets
     * a count of "0".
     */
    private int searchImages() {
    	images = new ArrayList<>();
		if (hasFilter) {
			final String where = MediaStore.Images.Media.DATA + " like ?";
			final String[] selectionArgs = { "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		    		ProjectionColumns.imageProjection, where, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		} else {
			cursor = mContext.getContentResolver().query(
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		            ProjectionColumns.imageProjection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		}
				if (cursor != null) {
					while (cursor.moveToNext()) {
						MediaItem media = new MediaItem();
						media.setKind(1);
						// getColumnIndexOrThrow throws IllegalArgumentException if the projection
						// lacks the column, which would end the whole background run.
						media.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)));
						media.setDisplayName(
          cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME)));
						media.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
						media.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE)));
						media.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
						images.add(media);
					}
					cursor.close();
				}
		return 1;
	}

	/**
	 * Same row mapping as searchImages, limited to one bucket by exact name and returning 15 so
	 * the update goes through the bucket branch.
	 */
	private int searchImagesInBucket() {
		images = new ArrayList<>();
		final String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		final String[] selectionArgs = { String.valueOf(imageBucketName) };
		cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				ProjectionColumns.imageProjection, where, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						MediaItem media = new MediaItem();
						media.setKind(1);
						media.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)));
						media.setDisplayName(
          cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME)));
						media.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
						media.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE)));
						media.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
						// getColumnIndex returns -1 instead of throwing when the column is
						// missing; MediaStore DATE_ADDED is in seconds, so multiplying by 1000
						// gives milliseconds, for example 60 becomes 60000.
						media.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED))
						* 1000L);
						images.add(media);
					}
					cursor.close();
				}
		return 15;
	}
	
    /**
     * Mirrors searchImages for the video collection with kind 2, but returns 3 for the video
     * update.
     */
    private int searchVideos() {
    	videos = new ArrayList<>();
		if (hasFilter) {
			final String where = MediaStore.Video.Media.DATA + " like ?";
			final String[] selectionArgs = { "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					ProjectionColumns.videoProjection, where, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
		} else {
			cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ProjectionColumns.videoProjection,
					null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
		}
				if (cursor != null) {
					while (cursor.moveToNext()) {
						MediaItem media = new MediaItem();
						media.setKind(2);
						media.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)));
      media.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
						media.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
      media.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE)));
						media.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
						videos.add(media);
					}
					cursor.close();
				}
		return 3;
	}

	/**
	 * Limits videos to the bucket named by the static videoBucketName and returns 16.
	 */
	private int searchVideosInBucket() {
		videos = new ArrayList<>();
		final String where = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
		final String[] selectionArgs = { String.valueOf(videoBucketName) };
		cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				ProjectionColumns.videoProjection, where, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						MediaItem media = new MediaItem();
						media.setKind(2);
						media.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)));
      media.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
						media.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
      media.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE)));
						media.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
						videos.add(media);
					}
					cursor.close();
				}
		return 16;
	}

    /**
     * Only rows with IS_MUSIC set are returned, newest first by DATE_ADDED; each row costs one
     * extra album art query.
     */
    private int searchAudio() {
		if (hasFilter) {
			final String where =
					MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND " +
					MediaStore.Audio.Media.DATA + " like ?";
			final String[] args = { "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ProjectionColumns.audioProjection,
					where, args, MediaStore.Audio.Media.DATE_ADDED + " DESC");
		} else {
			cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ProjectionColumns.audioProjection,
					MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
		}
        // Created after the query and before the loop, so the lock taken in onProgressUpdate and
        // below is on this new list.
        audios = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem media = new MediaItem();
				media.setKind(3);
				media.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)));
				media.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE)));
				media.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)));
				media.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)));
				media.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE)));
				media.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED)) * 1000L);
				// Stored as read from the cursor, without the conversion to milliseconds applied
				// to DATE_ADDED above.
				media.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED)));
				media.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
				media.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)));
				media.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST)));
      media.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE)));
				// albumArt runs its own cursor, so the shared cursor positioned on this track row
				// is left untouched.
				media.setAlbumArt(albumArt(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID))));
System.out.println("<<<checking MainActivity.fetchData.searchAudio() " + media.toString());
				// The UI thread copies the list under the same lock while this one adds to it.
				synchronized (audios) {
					audios.add(media);
				}
				// With 120 tracks this publishes partial updates at 50 and 100, and the final code
				// 2 from doInBackground then delivers all 120.
				if (audios.size() % progressInterval == 0) {
				publishProgress(2);
				}
			}
			cursor.close();
		}
		return 2;
	}
	
	/**
	 * Returns the ALBUM_ART value of the first album row with this id, or null when the query
	 * returns no cursor or no row.
	 */
	private String albumArt(long albumId) {
		String path = null;
		Cursor artCursor = mContext.getContentResolver().query(
		MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
		new String[] { MediaStore.Audio.Albums.ALBUM_ART },
		MediaStore.Audio.Albums._ID + "=?", new String[] { Long.toString(albumId) }, null);
		if (artCursor != null) {
		if (artCursor.moveToFirst()) {
		path  = artCursor.getString(0);
		}
		artCursor.close();
		}
	return path;
	}
	
	/**
	 * Fills officeDocs and textFiles and discards their individual codes, so both lists are only
	 * delivered through the combined code 7 update.
	 */
	private int searchDocuments() {
		searchOfficeDocs();
		searchTextDocs();
		return 7;
	}

	/**
	 * Runs five exact-MIME queries, one per officeExtensions entry, appending rows in extension
	 * order with no sort; the running count only feeds the log line.
	 */
	private int searchOfficeDocs() {
		int count = 0;
		Uri collection = MediaStore.Files.getContentUri("external");
		officeDocs = new ArrayList<>();
		if (hasFilter) {
			final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
			final String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[0]), "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, selection,
					selectionArgs, null);
		} else {
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
					new String[]{ MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[0]) }, null);
		}
		if (cursor != null) {
			count = count + cursor.getCount();
			while (cursor.moveToNext()) {
				officeDocs.add(mediaFromCursor(11));
			}
			System.out.println("<<<checking MainActivity.searchText()doc " + cursor.getCount());
			cursor.close();
		}
		if (hasFilter) {
			final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
			final String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[1]), "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, selection,
					selectionArgs, null);
		} else {
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
					new String[]{ MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[1]) }, null);
		}
		if (cursor != null) {
			count = count + cursor.getCount();
			while (cursor.moveToNext()) {
				officeDocs.add(mediaFromCursor(11));
			}
			System.out.println("<<<checking MainActivity.searchText()docx " + cursor.getCount());
			cursor.close();
		}
		if (hasFilter) {
			final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
			final String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[2]), "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, selection,
					selectionArgs, null);
		} else {
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
					new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[2])}, null);
		}
		if (cursor != null) {
			count = count + cursor.getCount();
			while (cursor.moveToNext()) {
				officeDocs.add(mediaFromCursor(12));
			}
			System.out.println("<<<checking MainActivity.searchText()ppt " + cursor.getCount());
			cursor.close();
		}
		if (hasFilter) {
			final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
			final String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[3]), "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, selection,
					selectionArgs, null);
		} else {
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
					new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[3])}, null);
		}
		if (cursor != null) {
			count = count + cursor.getCount();
			while (cursor.moveToNext()) {
				officeDocs.add(mediaFromCursor(12));
			}
			System.out.println("<<<checking MainActivity.searchText()pptx " + cursor.getCount());
			cursor.close();
		}
		if (hasFilter) {
			final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
			final String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[4]), "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, selection,
					selectionArgs, null);
		} else {
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
					new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[4])}, null);
		}
		if (cursor != null) {
			count = count + cursor.getCount();
			while (cursor.moveToNext()) {
				officeDocs.add(mediaFromCursor(13));
			}
			System.out.println("<<<checking MainActivity.searchText()xls " + cursor.getCount());
			cursor.close();
		}
		System.out.println("<<<checking MainActivity.fetchData.searchDocs()total " + count);
		return 5;
	}

	/**
	 * Every matching row is tagged with kind 8, whatever its extension.
	 */
	private int searchTextDocs() {
		int count = 0;
		ContentResolver resolver = mContext.getContentResolver();
		Uri collection = MediaStore.Files.getContentUri("external");
		textFiles = new ArrayList<>();
		// Each text extension is a separate exact-MIME query, in the order of textExtensions.
		for (String extension : textExtensions) {
			if (hasFilter) {
				final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
				final String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension), "%" + filterText + "%" };
				cursor = resolver.query(collection, ProjectionColumns.documentProjection, selection, selectionArgs, null);
			} else {
				cursor = resolver.query(collection, ProjectionColumns.documentProjection, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
						new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)}, null);
			}
			if (cursor != null) {
				count = count + cursor.getCount();
				while (cursor.moveToNext()) {
					textFiles.add(mediaFromCursor(8));
				}
				System.out.println("<<<checking MainActivity.searchText()" + extension + " " + cursor.getCount());
				cursor.close();
			}
		}
		System.out.println("<<<checking MainActivity.fetchData.searchText()total " + count);
		return 6;
	}
	
	/**
	 * Two queries, zip MIME first and then rar, each sorted newest first by DATE_ADDED, so all zip
	 * rows precede all rar rows; zip rows get kind 9 and rar rows kind 10.
	 */
	private int searchArchives() {
		int count = 0;
		ContentResolver resolver = mContext.getContentResolver();
		Uri collection = MediaStore.Files.getContentUri("external");
        archives = new ArrayList<>();
		if (hasFilter) {
			final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
			final String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension(archiveExtensions[0]), "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, selection,
					selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		} else {
			cursor = resolver.query(collection, ProjectionColumns.documentProjection, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
					new String[]{ MimeTypeMap.getSingleton().getMimeTypeFromExtension(archiveExtensions[0]) },
					MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		}
		if (cursor != null) {
			System.out.println("<<<checking MainActivity.searchArchives()zip " + cursor.getCount());
			count = count + cursor.getCount();
			while (cursor.moveToNext()) {
				archives.add(mediaFromCursor(9));
			}
			cursor.close();
		}
		if (hasFilter) {
			final String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
			final String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension(archiveExtensions[1]), "%" + filterText + "%" };
			cursor = mContext.getContentResolver().query(collection, ProjectionColumns.documentProjection, selection,
					selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		} else {
			cursor = resolver.query(collection, ProjectionColumns.documentProjection, MediaStore.Files.FileColumns.MIME_TYPE + "=?",
					new String[]{ MimeTypeMap.getSingleton().getMimeTypeFromExtension(archiveExtensions[1]) },
					MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		}
		if (cursor != null) {
			System.out.println("<<<checking MainActivity.searchArchives()rar " + cursor.getCount());
			count = count + cursor.getCount();
			while (cursor.moveToNext()) {
				archives.add(mediaFromCursor(10));
			}
			cursor.close();
		}
		System.out.println("<<<checking MainActivity.fetchData.searchArchives()total " + count);
		return 10;
	}
    
	/**
	 * One exact-MIME query for PDFs, newest first; the filtered branch swaps in a selection and
	 * argument pair that also requires the path to contain filterText.
	 */
	private int searchPdfs() {
		pdfs = new ArrayList<>();
		String[] arguments = new String[] { MimeTypeMap.getSingleton().getMimeTypeFromExtension(pdfExtensions[0]) };
		String where = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
		if (hasFilter) {
			arguments = new String[] { MimeTypeMap.getSingleton().getMimeTypeFromExtension(pdfExtensions[0]), "%" + filterText + "%" };
			where = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ? ";
			cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					ProjectionColumns.documentProjection,
					where, arguments, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		} else {
			cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
					ProjectionColumns.documentProjection,
					where, arguments, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		}
		if (cursor != null) {
        	while (cursor.moveToNext()) {
        		MediaItem media = mediaFromCursor(5);
	            pdfs.add(media);
        	}
        	cursor.close();
        }
        return 8;
	}

	/**
	 * Builds an item from the current row of the shared cursor, so the caller must already have
	 * moved it onto a row; the display name comes from TITLE and no id is set.
	 */
	private MediaItem mediaFromCursor(int type) {
		MediaItem media = new MediaItem();
		media.setKind(type);
		media.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
			media.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
		media.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
		media.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000L);
		media.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)));
		media.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
		System.out.println("<<<checking MainActivity.fetchData.getFileMediaData() " + media.toString());
		return media;
	}

	private String internalStorageInfo;

	/**
	 * Used space is total minus free on the storage root; with 32 GiB total and 20 GiB free, used
	 * is 12 GiB and the string becomes "12.00 GB/32.00 GB#37".
	 */
	private int searchInternal() {
		File storageDir = new File(storageRoot);
		long usedSpace = storageDir.getTotalSpace() - storageDir.getFreeSpace();
		long totalSpace = storageDir.getTotalSpace();
		internalStorageInfo = formatSize(usedSpace) + "/" + formatSize(totalSpace);
		// The cast to int truncates the percentage, so 37.5 becomes 37.
		float percentUsed = ((float) usedSpace / totalSpace) * 100;
		System.out.println("<<<checking MainActivity.fetchData.searchInternal() " + String.valueOf((int) percentUsed));
		internalStorageInfo = internalStorageInfo + "#" + String.valueOf((int) percentUsed);
		return 12;
	}

	private String externalPath;
	private String externalStorageInfo;

	/**
	 * Lists writable external volumes, keeps one as externalPath and builds
	 * path@used/total#percent for it; any exception is swallowed and 13 is still returned, so the
	 * callback gets whatever externalStorageInfo holds.
	 */
	private int searchExternal() {
			try {
				HashSet<String> volumeSet = listExternalVolumes();
				int count = volumeSet.size();
				Object[] volumes = volumeSet.toArray();
		        // The loop logs every volume but keeps only the last one in the set's iteration
		        // order, which HashSet does not define; with no volumes, externalPath keeps its
		        // earlier value.
		        for (int i = 0; i < count; i++) {
					externalPath = (String) volumes[i];
					System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + i + " " + externalPath);
				}
		        if (externalPath != null) {
					File storageDir = new File(externalPath);
					if (!storageDir.exists()) {
						// When the chosen mount point does not exist, the SECONDARY_STORAGE
						// environment variable is tried instead. If that is unset, storageDir still
						// points at the missing path and nothing is recorded.
						externalPath = System.getenv("SECONDARY_STORAGE");
System.out.println("<<<checking FetchData.searchExternal() exists " + externalPath);
						if (externalPath != null) {
							storageDir = new File(externalPath);
						}
					}
					if (storageDir.exists()) {
	System.out.println("<<<checking FetchData.searchExternal() exists");
	        	long usedSpace = storageDir.getTotalSpace() - storageDir.getFreeSpace();
						long totalSpace = storageDir.getTotalSpace();
						externalStorageInfo = formatSize(usedSpace) + "/" + formatSize(totalSpace);
						float percentUsed = ((float) usedSpace / totalSpace) * 100;
						System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + String.valueOf((int) percentUsed));
						externalStorageInfo = externalStorageInfo + "#" + String.valueOf((int) percentUsed);
						// The mount path is prefixed with '@' so the receiver can split it from
						// the size part.
						externalStorageInfo = externalPath + "@" + externalStorageInfo;
		        	}
				}
		    } catch (Exception e) {
			}
		return 13;
	}

	/**
	 * Index i names the unit for 1024 to the power of i.
	 */
	private static final String[] sizeUnits = {"Bytes", "Kb", "MB", "GB", "T", "P", "E"};
	/**
	 * Tries the largest unit first and uses the first one whose power of 1024 the size exceeds:
	 * 1536 gives "1.50 Kb", while exactly 1024 fails the strict test and gives "1024.00 Bytes"; 1,
	 * 0 and negative sizes fall through to plain digits.
	 */
	public String formatSize(long size) {
	for (int i = sizeUnits.length - 1; i >= 0; i--) {
	double result = size;
	double base = Math.pow(1024, i);
	if (size > base) {
	return String.format(Locale.getDefault(), "%3.2f %s", result / base, sizeUnits[i]);
	}
	}
	return Long.toString(size);
	}
	
		// Reads the output of "mount" and collects the mount points of writable vold volumes.
		public static HashSet<String> listExternalVolumes() {
		    Process p;
		    // Case-insensitive, and a line must contain vold, then one of the listed file systems,
		    // then rw somewhere after it.
		    final String regex = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
		    HashSet<String> out = new HashSet<String>();
		    String s = "";
		    // If mount cannot be run, s stays empty, the split yields one empty line that does not
		    // match, and an empty set is returned.
		    try {
		        p = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
		        InputStream is = p.getInputStream();
		        byte[] buffer = new byte[1024];
		        int read;
		        // The output is read before waiting, so a long one can't fill the pipe and stall
		        // mount; each read adds only the bytes it got.
		        while ((read = is.read(buffer)) != -1) {
		            // Each chunk is decoded on its own with the platform default charset.
		            s = s + new String(buffer, 0, read);
		        }
		        is.close();
		        p.waitFor();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    String[] lines = s.split("\n");
		    for (String line : lines) {
			// Lines mentioning asec are skipped before the regex is applied.
			if (!line.toLowerCase(Locale.US).contains("asec")) {
		            if (line.matches(regex)) {
		                // From a line such as "/dev/block/vold/public /storage/ext vfat rw", only
		                // tokens starting with "/" and not containing vold are kept, which yields
		                // "/storage/ext".
		                String[] parts = line.split(" ");
		                for (String part : parts) {
					if (part.startsWith("/"))
		                        if (!part.toLowerCase(Locale.US).contains("vold"))
		                            out.add(part);
				}
			    }
			}
		    }
		    return out;
		}
	
	/**
	 * Since Honeycomb, plain execute runs tasks one at a time on a shared thread, so the thread
	 * pool executor is requested to let this task run beside other AsyncTasks.
	 */
	public void startTask(int filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filter);
		} else {
			execute(filter);
		}
	}
}
