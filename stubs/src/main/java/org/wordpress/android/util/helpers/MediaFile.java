// Stand-in for org.wordpress.android.util.helpers.MediaFile (WordPress utils, not on Maven Central).
package org.wordpress.android.util.helpers;

/**
 * A picture (or video) placed in the rich editor: its media id and its URL or local path.
 */
public class MediaFile {
	private String mediaId;
	private String fileURL;
	private boolean video;

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
