/*
 * Quantity stepper built in code from a minus button, the amount text and a plus button. onClick
 * changes the amount by one but will not go below 1. It updates the text and then calls both
 * listener methods, the direction first and then the new amount. setAmount sets the value
 * directly, with no lower bound and no callback.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;

/**
 * 数量加减控件：[-] 数量 [+]，数量最小为 1
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {
	/**
	 * 数量变化回调，view 为本控件
	 */
	public interface OnAmountChangeListener {
		/** 点击了加或减 */
		public void onAmountChange(View view, boolean isAdd);

		/** 变化后的数量 */
		public void onAmountChange(View view, int amount);
	}

	private static final int MIN_AMOUNT = 1;

	private Button btnSub;
	private Button btnAdd;
	private TextView tvAmount;
	private int amount = MIN_AMOUNT;
	private OnAmountChangeListener onAmountChangeListener;

	public AddAndSubView(Context context) {
		this(context, null);
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 32dp is converted to pixels once and used for the width and height of both buttons.
		int size = ViewUtils.dip2px(32);
		btnSub = new Button(context);
		btnSub.setText("-");
		btnSub.setPadding(0, 0, 0, 0);
		addView(btnSub, new LayoutParams(size, size));
		tvAmount = new TextView(context);
		tvAmount.setGravity(Gravity.CENTER);
		// A 40dp minimum keeps the number area from shrinking around a single digit.
		tvAmount.setMinWidth(ViewUtils.dip2px(40));
		addView(tvAmount);
		btnAdd = new Button(context);
		btnAdd.setText("+");
		btnAdd.setPadding(0, 0, 0, 0);
		addView(btnAdd, new LayoutParams(size, size));
		btnSub.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		// Shows the starting amount of 1.
		setAmount(amount);
	}

	/**
	 * Stores and shows any value without checking it against MIN_AMOUNT and without notifying the
	 * listener.
	 */
	public void setAmount(int amount) {
		this.amount = amount;
		tvAmount.setText(String.valueOf(amount));
	}

	public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
		this.onAmountChangeListener = onAmountChangeListener;
	}

	/**
	 * 加、减按钮是否可点（请求进行中时禁用）
	 */
	public void setBtnClickable(boolean clickable) {
		btnAdd.setEnabled(clickable);
		btnSub.setEnabled(clickable);
	}

	/**
	 * 减按钮是否可点
	 */
	public void setSubBtnClickable(boolean clickable) {
		btnSub.setEnabled(clickable);
	}

	@Override
	public void onClick(View v) {
		// Any click that does not come from btnAdd is treated as minus.
		boolean isAdd = v == btnAdd;
		// At the minimum, minus does nothing: the amount does not change and no callback fires.
		if (!isAdd && amount <= MIN_AMOUNT) {
			return;
		}
		setAmount(isAdd ? amount + 1 : amount - 1);
		if (onAmountChangeListener != null) {
			// From 3, pressing plus calls onAmountChange(this, true) and then onAmountChange(this,
			// 4).
			onAmountChangeListener.onAmountChange(this, isAdd);
			onAmountChangeListener.onAmountChange(this, amount);
		}
	}
}
