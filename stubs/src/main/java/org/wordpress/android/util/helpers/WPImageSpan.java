// Stand-in for org.wordpress.android.util.helpers.WPImageSpan (WordPress utils, not on Maven Central).
package org.wordpress.android.util.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ImageSpan;

/**
 * Image span of the rich editor that carries its MediaFile and source Uri through a Parcel.
 */
public class WPImageSpan extends ImageSpan implements Parcelable {
	protected Uri mImageSource = null;
	/** Set by the public constructors and by setupFromParcel. */
	protected MediaFile mMediaFile;

	protected WPImageSpan() {
		super((Bitmap) null);
	}

	public WPImageSpan(Context context, Bitmap b, Uri src) {
		super(context, b);
		mImageSource = src;
		mMediaFile = new MediaFile();
	}

	public WPImageSpan(Context context, int resId, Uri src) {
		super(context, resId);
		mImageSource = src;
		mMediaFile = new MediaFile();
	}

	/** Reads what writeToParcel wrote, in the same order. */
	protected void setupFromParcel(Parcel in) {
		MediaFile mediaFile = new MediaFile();
		mediaFile.setMediaId(in.readString());
		mediaFile.setFileURL(in.readString());
		mediaFile.setVideo(in.readInt() == 1);
		mMediaFile = mediaFile;
		String source = in.readString();
		mImageSource = source == null ? null : Uri.parse(source);
	}

	public MediaFile getMediaFile() {
		return mMediaFile;
	}

	public Uri getImageSource() {
		return mImageSource;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mMediaFile == null ? null : mMediaFile.getMediaId());
		dest.writeString(mMediaFile == null ? null : mMediaFile.getFileURL());
		dest.writeInt(mMediaFile != null && mMediaFile.isVideo() ? 1 : 0);
		dest.writeString(mImageSource == null ? null : mImageSource.toString());
	}
}
