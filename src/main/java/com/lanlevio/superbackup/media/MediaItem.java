/*
 * Holds one media file's fields plus a selection flag as a Serializable value object; it stores
 * only what its setters receive and reports every field in toString.
 */
package com.lanlevio.superbackup.media;

import java.io.Serializable;

/***
 * Model class for a media item (image, video or audio).
 */

public class MediaItem implements Serializable {
	
	private int mediaType;
	private long mediaId;
	private String  mediaMimeType;

	private String  mediaTitle;
	private String  mediaCoverPath;
	
	private long dateAdded,dateModified;
	private long duration;
	private boolean selected;
	private String displayName;
	private long mediaSize;
	private String artistName;
	
	/**
	 * Public, and also read and written through getPath and setPath, which use this same field.
	 */
	public String mediaPath;


	public String getMediaCoverPath() {
		return mediaCoverPath;
	}

	/**
	 * Sets mediaCoverPath, the value getMediaCoverPath returns.
	 */
	public void setAlbumArt(String mediaCoverPath) {
		this.mediaCoverPath = mediaCoverPath;
	}

	/**
	 * Stores the value in mediaType.
	 */
	public void setKind(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setId(long mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaMimeType() {
		return mediaMimeType;
	}

	public void setMimeType(String mediaMimeType) {
		this.mediaMimeType = mediaMimeType;
	}

	public void setTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}

	
	public String getPath() {
		return mediaPath;
	}

	public void setPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	
	public void setArtist(String artistName){
		this.artistName=artistName;
	}
	
	public void setDisplayName(String displayName){
		this.displayName=displayName;
	}
	
	public void setSize(long mediaSize){
		this.mediaSize=mediaSize;
	}
	
	public void setDateAdded(long dateAdded){
		this.dateAdded=dateAdded;
	}
	
	public void setDateModified(long dateModified){
		this.dateModified=dateModified;
	}
	
	
	
	
	public void setDuration(long duration) {
		this.duration = duration;
	}


	
	
	
	@Override
	public String toString() {
		// The "status" entry reports the selected flag; entries are joined by commas with no
		// spaces, e.g. "status : false,mediaType : 1,...".
		return  "status : "+selected+","+
				"mediaType : "+mediaType +","+
				"mediaId : "+mediaId +","+
				"mediaMimeType : "+mediaMimeType +","+
				"mediaTitle : "+mediaTitle +","+
				"mediaPath : "+mediaPath +","+
				"artistName : "+artistName +","+
				"mediaCoverPath : "+mediaCoverPath +","+
				"mediaSize : "+mediaSize +","+
				"dateAdded : "+dateAdded +","+
				"dateModified : "+dateModified +","+
				"duration : "+duration +","+
				"displayName : "+displayName
		;
	}
	
		
}
