/*
 * Holds the column lists passed as projections to MediaStore queries for audio, images, video and
 * documents. A cursor from such a query returns its columns in the order listed, so code that
 * reads them by index depends on the order of each array.
 */
package com.lanlevio.superbackup.media;

import android.provider.BaseColumns;
import android.provider.MediaStore;

public abstract class ProjectionColumns {

	
	/**
	 * Audio files projection
	 */
	public static String[] audioProjection = new String[]{
		BaseColumns._ID,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.SIZE,		
		MediaStore.MediaColumns.DATE_ADDED, 
		MediaStore.MediaColumns.DATE_MODIFIED,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.DISPLAY_NAME,
		MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.MIME_TYPE,
		MediaStore.Audio.Media.ALBUM_ID
	};
	
	
	
	/**
	 *  Image files projection
	 */
	public static String[] imageProjection=new String[]{
			MediaStore.MediaColumns._ID,
			MediaStore.Images.ImageColumns.DISPLAY_NAME,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.SIZE,
			MediaStore.Images.ImageColumns.DATE_TAKEN,
			MediaStore.MediaColumns.MIME_TYPE,
			MediaStore.Images.ImageColumns.BUCKET_ID,
			MediaStore.MediaColumns.DATE_ADDED,
			MediaStore.MediaColumns.DATE_MODIFIED,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
		};
	
	
	/**
	 *  Video files projection
	 */
	public static String [] videoProjection =new String [] {
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.VideoColumns.DISPLAY_NAME,
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.VideoColumns.DURATION,
			MediaStore.Video.VideoColumns.DATE_TAKEN,
			MediaStore.MediaColumns.DATE_ADDED,
			MediaStore.Video.VideoColumns.DATE_MODIFIED,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.VideoColumns.MIME_TYPE,
			MediaStore.Video.Media.BUCKET_ID,
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
	
	/**
	 *  Document files projection
	 */
	public static String documentProjection[] = new String[] {
		MediaStore.Files.FileColumns.TITLE,
		MediaStore.Files.FileColumns.DATA,
		MediaStore.Files.FileColumns.MIME_TYPE,
		MediaStore.Files.FileColumns.DATE_ADDED, 
		MediaStore.Files.FileColumns.DATE_MODIFIED,
		MediaStore.Files.FileColumns.SIZE
	};
	

}
