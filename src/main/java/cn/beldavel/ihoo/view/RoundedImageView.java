/*
 * Image view that, when corner cutting is on, draws itself into an offscreen bitmap, masks it with
 * a rounded rectangle of mCornerRadius, and then copies the result to the screen; otherwise it
 * draws normally. The radius and the flag come from styled attributes or from the setters.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.beldavel.ihoo.R;

/**
 * 加了圆角的ImageView
 */
public class RoundedImageView extends ImageView {

	private boolean mCornerCut;

	private float mCornerRadius;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedImageView);
		if (typedArray != null) {
			// 索引1为圆角半径，索引0为是否裁剪圆角
			mCornerRadius = typedArray.getDimension(1, 0);
			mCornerCut = typedArray.getBoolean(0, false);

			typedArray.recycle();
		}

	}

	/**
	 * The setters do not invalidate, so a change appears on the next redraw.
	 */
	public void setCornerRadius(float cornerRadius) {
		this.mCornerRadius = cornerRadius;
	}

	public void setCornerCut(boolean cornerCut) {
		this.mCornerCut = cornerCut;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mCornerCut) {

			// Both bitmaps match the view size, so w and h must be positive for createBitmap.
			int w = this.getWidth();
			int h = this.getHeight();

			Bitmap output_bm = Bitmap
					.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Bitmap src_bm = Bitmap
					.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas output_cv = new Canvas(output_bm);
			Canvas src_cv = new Canvas(src_bm);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);

			super.draw(src_cv);

			output_cv.drawARGB(0, 0, 0, 0);
			output_cv.drawRoundRect(new RectF(0, 0, w, h), mCornerRadius,
					mCornerRadius, paint);
			// SRC_IN keeps the view's pixels only where the black rounded rect was painted,
			// leaving the corners transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			output_cv.drawBitmap(src_bm, 0, 0, paint);

			canvas.drawBitmap(output_bm, 0, 0, new Paint());
		} else {
			super.draw(canvas);
		}
	}
}
