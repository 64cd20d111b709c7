// Stand-in for uk.co.senab.photoview.PhotoViewAttacher (PhotoView; the served 1.2.4 lacks zoomTo(float,float,float,boolean) and setOnClickListener).
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the image fitted to the view, then scaled by getScale() about a focal point and kept
 * inside the view (no gaps at the edges when the image is larger), through the ImageView's matrix.
 * The matrix is recomputed whenever the view is laid out.
 */
public class PhotoViewAttacher {
	private ImageView mImageView;
	private float mMinScale = 1.0f;
	private float mMaxScale = 3.0f;
	private float mScale = 1.0f;
	private float mFocalX;
	private float mFocalY;
	private final Matrix mMatrix = new Matrix();

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				update();
			}
		});
		update();
	}

	public float getScale() {
		return mScale;
	}

	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	/**
	 * A scale outside [minimum, maximum] is ignored. The change is immediate even when animate is
	 * true.
	 */
	public void zoomTo(float scale, float focalX, float focalY, boolean animate) {
		if (scale < mMinScale || scale > mMaxScale) {
			return;
		}
		mScale = scale;
		mFocalX = focalX;
		mFocalY = focalY;
		update();
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mImageView.setOnLongClickListener(listener);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mImageView.setOnClickListener(listener);
	}

	private void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.setRectToRect(new RectF(rect), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
			mMatrix.postScale(mScale, mScale, mFocalX, mFocalY);
			mMatrix.mapRect(rect);
			float dx = bound(rect.left, rect.right, viewWidth);
			float dy = bound(rect.top, rect.bottom, viewHeight);
			mMatrix.postTranslate(dx, dy);
		}
		mImageView.setImageMatrix(mMatrix);
	}

	/** Shift that centres a side smaller than the view, or closes a gap at either edge. */
	private static float bound(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
