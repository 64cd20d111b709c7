// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable is native-only and fails off-device).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Shows the first frame of a GIF, decoded with BitmapFactory; no animation.
 */
public class GifDrawable extends BitmapDrawable {

	/**
	 * @throws IOException when the bytes cannot be decoded as an image
	 */
	public GifDrawable(byte[] bytes) throws IOException {
		super((Resources) null, firstFrame(bytes));
	}

	private static Bitmap firstFrame(byte[] bytes) throws IOException {
		Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new IOException("GIF could not be decoded");
		}
		return bitmap;
	}
}
