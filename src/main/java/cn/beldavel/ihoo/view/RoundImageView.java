/*
 * ImageView that draws its drawable as a centre-cropped circle, optionally surrounded by an inner
 * and an outer ring. Each draw converts the drawable to a bitmap and uses a shader matrix to scale
 * it until it covers the circle's diameter. It then fills the circle and strokes the rings outward
 * from the picture, inner ring first. ImageView's own drawing, including its scale type, is never
 * run.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（如头像），可加内、外两圈边框；颜色为 0 的边框不画。
 * 与圆角图片 RoundedImageView 不同。
 */
public class RoundImageView extends ImageView {
	/**
	 * The same thickness is used for each ring.
	 */
	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmBorderInsideColor(int color) {
		mBorderInsideColor = color;
		invalidate();
	}

	public void setmBorderOutsideColor(int color) {
		mBorderOutsideColor = color;
		invalidate();
	}

	/**
	 * @param thickness 每圈边框的宽度（px）
	 */
	public void setmBorderThickness(int thickness) {
		mBorderThickness = thickness;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// With no drawable or no size yet, nothing is drawn.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Only rings with a nonzero colour take up space.
		int rings = (mBorderInsideColor != 0 ? 1 : 0) + (mBorderOutsideColor != 0 ? 1 : 0);
		// Worked example: a 100×120 view with a thickness of 4 and both rings gives a radius of 50
		// − 8 = 42.
		float radius = Math.min(getWidth(), getHeight()) / 2f - rings * mBorderThickness;

		// 图片按中心裁剪铺满圆
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// The scaled bitmap is centred on the view.
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);

		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderThickness);
		// A stroke is centred on its path, so the first ring sits just outside the picture. With a
		// radius of 42 and a thickness of 4, the inner ring covers 42 to 46 and the outer ring
		// covers 46 to 50.
		float ringRadius = radius + mBorderThickness / 2f;
		if (mBorderInsideColor != 0) {
			mBorderPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
			ringRadius += mBorderThickness;
		}
		if (mBorderOutsideColor != 0) {
			mBorderPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		// A bitmap drawable's own bitmap is used directly.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// When the drawable has no intrinsic size, the view's size is used instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are saved and restored, so drawing into the offscreen bitmap does
		// not change how it is laid out elsewhere.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}
}
