/*
 * Switches a chat input between an emotion panel and the soft keyboard, sizing the panel to the
 * last measured keyboard height. It is set up through chained calls: with(), setEmotionView,
 * bindToContent, bindToEditText and bindToEmotionButton, followed by build(). build() needs the
 * panel view, and the button click uses the content view and the edit text, so these must be bound
 * first. On each swap, the content view is pinned to its current pixel height, the panel or the
 * keyboard is shown, and after 200 ms the original height and weight are restored. This keeps the
 * content from growing and then shrinking again.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 表情面板与软键盘的切换：面板高度取软键盘高度，切换时锁定内容区高度以免列表跳动。
 * 用法：EmotionKeyboard.with(activity).setEmotionView(..).bindToContent(..).bindToEditText(..).bindToEmotionButton(..).build()
 */
public class EmotionKeyboard {
	private Activity mActivity;
	private InputMethodManager mInputManager;
	private View mEmotionLayout;
	private View mContentView;
	private EditText mEditText;
	private View mEmotionButton;
	private int mFaceIconRes;
	private int mKeyboardIconRes;
	/** 最近一次测得的软键盘高度 */
	private int mSoftInputHeight = 0;
	/** 锁定前内容区的高度和权重 */
	private int mContentHeight;
	private float mContentWeight;
	private boolean mContentLocked;

	public static EmotionKeyboard with(Activity activity) {
		EmotionKeyboard keyboard = new EmotionKeyboard();
		keyboard.mActivity = activity;
		// This system service is used both to show the keyboard and to hide it.
		keyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return keyboard;
	}

	public EmotionKeyboard setEmotionView(View emotionView) {
		mEmotionLayout = emotionView;
		return this;
	}

	public EmotionKeyboard bindToContent(View contentView) {
		mContentView = contentView;
		return this;
	}

	/**
	 * 面板收起后弹出软键盘的输入框（其触摸处理仍由页面自己设置）
	 */
	public EmotionKeyboard bindToEditText(EditText editText) {
		mEditText = editText;
		// Focusing the field here lets the keyboard open on it once the panel closes.
		mEditText.requestFocus();
		return this;
	}

	/**
	 * 表情按钮：在表情面板和软键盘之间切换
	 */
	public EmotionKeyboard bindToEmotionButton(View emotionButton) {
		mEmotionButton = emotionButton;
		mEmotionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the panel is open, it is closed and the keyboard raised. If the keyboard is
				// up, the panel replaces it. In both cases the content height is held while they
				// swap. If neither is showing, the panel simply opens, because there is no
				// keyboard to swap with.
				if (isEmotionShow()) {
					lockContentHeight();
					hideEmotionLayout();
					unlockContentHeightDelayed();
				} else if (getSupportSoftInputHeight() > 0) {
					lockContentHeight();
					showEmotionLayout();
					unlockContentHeightDelayed();
				} else {
					showEmotionLayout();
				}
			}
		});
		return this;
	}

	/**
	 * 初始隐藏软键盘；面板显示状态变化（包括页面自己收起面板）时同步按钮图标
	 */
	public EmotionKeyboard build() {
		// ALWAYS_HIDDEN keeps the keyboard closed on entry. ADJUST_RESIZE shrinks the window when
		// the keyboard opens, which is what getSupportSoftInputHeight measures through the visible
		// display frame.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		hideSoftInput();
		// This runs on every layout pass of the panel, so the button icon stays correct even when
		// the page closes the panel itself.
		mEmotionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateBtnImage();
			}
		});
		return this;
	}

	/**
	 * 表情按钮的图标：面板关闭时显示表情图标，打开时显示键盘图标
	 */
	public void setBtnImage(int faceIconRes, int keyboardIconRes) {
		mFaceIconRes = faceIconRes;
		mKeyboardIconRes = keyboardIconRes;
		updateBtnImage();
	}

	private void updateBtnImage() {
		// Icons are applied only after setBtnImage has been called with a nonzero face icon; until
		// then the button background is left alone.
		if (mFaceIconRes != 0) {
			mEmotionButton.setBackgroundResource(isEmotionShow() ? mKeyboardIconRes : mFaceIconRes);
		}
	}

	private boolean isEmotionShow() {
		return mEmotionLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 当前软键盘高度（屏幕高度减去可见区域底部），未弹出时为 0。
	 * 不超过屏幕 1/5 的差值（导航栏）不算键盘。
	 */
	public int getSupportSoftInputHeight() {
		// Worked example: with a root height of 1920 and a visible bottom of 1100, the difference
		// is 820, which is more than 384 (1920/5), so 820 is returned and stored. With a visible
		// bottom of 1800, the difference is 120, which is at most 384, so the method returns 0 and
		// leaves the stored value as it was.
		Rect r = new Rect();
		View decorView = mActivity.getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(r);
		int rootHeight = decorView.getRootView().getHeight();
		int height = rootHeight - r.bottom;
		if (height <= rootHeight / 5) {
			height = 0;
		} else {
			mSoftInputHeight = height;
		}
		return height;
	}

	private void showEmotionLayout() {
		// When the keyboard is already down, the last height seen is used instead.
		int height = getSupportSoftInputHeight();
		if (height <= 0) {
			height = mSoftInputHeight;
		}
		// The keyboard is hidden before the panel is shown, so the two never take up space at the
		// same time.
		hideSoftInput();
		if (height > 0) {
			// The new height is picked up by the layout that the visibility change below requests.
			mEmotionLayout.getLayoutParams().height = height;
		}
		mEmotionLayout.setVisibility(View.VISIBLE);
		updateBtnImage();
	}

	/**
	 * 收起表情面板并弹出软键盘
	 */
	private void hideEmotionLayout() {
		mEmotionLayout.setVisibility(View.GONE);
		updateBtnImage();
		mEditText.requestFocus();
		// Posted so that the request to show the keyboard runs after the focus change and the
		// panel removal have been processed.
		mEditText.post(new Runnable() {
			@Override
			public void run() {
				mInputManager.showSoftInput(mEditText, 0);
			}
		});
	}

	private void hideSoftInput() {
		// build() calls this method, which may happen before any edit text has been bound.
		if (mEditText != null) {
			mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	/**
	 * 固定内容区高度，避免键盘与面板切换时内容区先伸再缩
	 */
	private void lockContentHeight() {
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		if (!mContentLocked) {
			mContentHeight = lp.height;
			if (lp instanceof LinearLayout.LayoutParams) {
				mContentWeight = ((LinearLayout.LayoutParams) lp).weight;
			}
			mContentLocked = true;
		}
		// The content is pinned to its current pixel height. Its weight is cleared so that a
		// LinearLayout parent uses this fixed height instead of sharing out leftover space.
		lp.height = mContentView.getHeight();
		if (lp instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) lp).weight = 0f;
		}
	}

	/**
	 * 键盘或面板弹出后再恢复内容区原来的高度和权重
	 */
	private void unlockContentHeightDelayed() {
		// The 200 ms delay gives the keyboard or panel time to settle before the content view may
		// resize again. requestLayout then applies the restored values.
		mEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
				mContentLocked = false;
				lp.height = mContentHeight;
				if (lp instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) lp).weight = mContentWeight;
				}
				mContentView.requestLayout();
			}
		}, 200L);
	}
}
