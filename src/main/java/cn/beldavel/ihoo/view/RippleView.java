/*
 * RelativeLayout that, on each click, draws a circle growing from the touch-down point over
 * DURATION ms and then calls the completion listener. onTouchEvent records the down point,
 * performClick starts the animation after normal click handling, and dispatchDraw paints the
 * circle over the children while the animation runs.
 */
package cn.beldavel.ihoo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击时从手指处扩散一个水波纹，波纹结束后回调 OnRippleCompleteListener（在回调里处理点击）
 */
public class RippleView extends RelativeLayout {
	public interface OnRippleCompleteListener {
		public void onComplete(RippleView rippleView);
	}

	/**
	 * Length of the ripple animation in milliseconds.
	 */
	private static final int DURATION = 250;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float rippleX, rippleY, radius;
	private boolean animating = false;
	private OnRippleCompleteListener onCompletionListener;

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// Being clickable lets the superclass turn a tap into performClick even when no click
		// listener is set.
		setClickable(true);
		paint.setColor(0x22000000);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.onCompletionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The down point becomes the centre of the next ripple.
			rippleX = event.getX();
			rippleY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// Any normal click listener runs first, before the ripple starts; the completion listener
		// fires only once the ripple ends.
		boolean handled = super.performClick();
		startRipple();
		return handled;
	}

	/**
	 * 波纹进行中再次点击不重复触发
	 */
	private void startRipple() {
		if (animating) {
			return;
		}
		animating = true;
		// The radius reaches the farthest corner. For example, a 200×100 view touched at (50,30)
		// gives hypot(150, 70), about 165.5, which covers the whole view.
		float maxRadius = (float) Math.hypot(Math.max(rippleX, getWidth() - rippleX),
				Math.max(rippleY, getHeight() - rippleY));
		ValueAnimator animator = ValueAnimator.ofFloat(0f, maxRadius);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clearing the flag and redrawing removes the circle before the listener runs.
				animating = false;
				invalidate();
				if (onCompletionListener != null) {
					onCompletionListener.onComplete(RippleView.this);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The circle is drawn after the children, so it overlays them.
		super.dispatchDraw(canvas);
		if (animating) {
			canvas.drawCircle(rippleX, rippleY, radius, paint);
		}
	}
}
