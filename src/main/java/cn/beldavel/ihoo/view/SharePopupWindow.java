/*
 * Shows a bottom popup with one tappable item per share row, each built from a label and an icon,
 * and hands the tapped item view to an OnClickInterface before closing. Each row is a label
 * followed by a drawable resource id written as decimal text. The item's tag under R.id.tag_object
 * is its row index, which is how the callback tells items apart. An optional title sits above the
 * items, and Cancel or a tap above the scroll area closes the window.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

public class SharePopupWindow extends PopupWindow {
	private TextView tvTitle;
	private LinearLayout llShare;

	private Button btnCancel;

	/**
	 * Each row needs element 0 as the label and element 1 as a resource id that Integer.valueOf
	 * can parse.
	 */
	private String[][] shares;
	private String title;

	private View mMenuView;
	private Activity context;

	public interface OnClickInterface {
		void onClick(View sender);
	}

	private OnClickInterface onClickInterface;

	public SharePopupWindow(Activity context, String[][] shares, OnClickInterface onClickInterface, String title) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.common_share_popup_window, null);
		this.context = context;
		this.shares = shares;
		this.title = title;
		this.onClickInterface = onClickInterface;
		// With no rows the constructor returns before initView, so no content view and no window
		// settings are applied.
		if (shares == null || shares.length == 0) {
			dismiss();
			return;
		}

		initView();
	}

	private void initView() {
		tvTitle = (TextView) mMenuView.findViewById(R.id.tvTitle);
		llShare = (LinearLayout) mMenuView.findViewById(R.id.llShare);
		btnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);

		// The title is hidden by default and shown only when a non-empty title was given.
		tvTitle.setVisibility(View.GONE);
		if (StringUtils.stringIsNotEmpty(title)) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}

		addView();

		// 取消按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);

		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top of hsv marks where the dimmed area ends; a touch that lifts above it
				// closes the window.
				int height = mMenuView.findViewById(R.id.hsv).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consumes every touch that reaches the root view.
				return true;
			}
		});
	}

	private void addView() {
		// Clearing first makes a repeated call rebuild the items instead of appending to them.
		llShare.removeAllViews();
		int len = shares.length;
		for (int i = 0; i < len; i++) {
			View v = ViewUtils.buildView(R.layout.share_popup_window_item, llShare);
			ImageView iv = (ImageView) v.findViewById(R.id.ivPic);
			// A non-numeric icon entry throws NumberFormatException here.
			iv.setImageResource(Integer.valueOf(shares[i][1]));
			TextView tv = (TextView) v.findViewById(R.id.tvTitle);
			tv.setText(shares[i][0]);
			// The row index is stored as an Integer so the callback can read back which share was
			// tapped.
			v.setTag(R.id.tag_object, i);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a callback, a tap neither reports anything nor closes the window.
					if (onClickInterface != null) {
						onClickInterface.onClick(v);
						dismiss();
					}
				}
			});
			llShare.addView(v);
		}

	}
}
