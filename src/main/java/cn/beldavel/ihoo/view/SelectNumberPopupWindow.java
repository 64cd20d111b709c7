/*
 * Shows a bottom popup with up to three cyclic wheels, each filled from one string list, plus
 * optional mark and text labels for each wheel. When OK is tapped it hands the strings currently
 * shown to an OnOkListener. The constructor stores the data and builds everything at once:
 * initView wires the buttons and window settings, initMarks fills the labels, and initDate sets up
 * each wheel through initWVItem. The wheel listeners keep currentSelect up to date, so OK reads
 * that array without querying the wheels. Cancel or a tap above the content closes the window; on
 * OK, closing is left to the listener, which receives the window.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SelectNumberPopupWindow extends PopupWindow implements View.OnClickListener {
	private View view;
	private Button btnCancel, btnOk;
	private Context context;
	private WheelView wv1, wv2, wv3;
	/**
	 * Text currently shown by each wheel, indexed by wheel. An entry stays null when its wheel is
	 * unused or its list is empty, and it then reaches OnOkListener as null.
	 */
	private String[] currentSelect = new String[3];
	/**
	 * One list per wheel, in wheel order; only the first three lists are used.
	 */
	private ArrayList<ArrayList<String>> arrays;
	/**
	 * Passed unchanged to every CalendarTextAdapter as its maxsize, together with minTextSize as
	 * its minsize.
	 */
	private int maxTextSize = 24;
	private int minTextSize = 14;
	// 标题
	private String title = "选择";
	/**
	 * For each wheel, element 0 is the mark text and element 1 is the text label, so every row
	 * needs both elements.
	 */
	private String[][] texts;
	/**
	 * Starting index for each wheel. Each index must be below its list's size; a null array means
	 * index 0 for all three wheels.
	 */
	private Integer[] selects;
	private OnOkListener onOkListener;

	/**
	 * Replaces the listener given to the constructor; with null, OK does nothing.
	 */
	public void setOkListener(OnOkListener onOkListener) {
		this.onOkListener = onOkListener;
	}

	/**
	 * 
	 * @param context
	 * @param arrays
	 * @param texts
	 *            二维字符串数组，未设置可以传null
	 */
	public SelectNumberPopupWindow(Activity context, String title, ArrayList<ArrayList<String>> arrays, String[][] texts, Integer[] selects, OnOkListener onOkListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.select_date_popup_window, null);
		this.context = context;
		if (StringUtils.stringIsNotEmpty(title)) {
			this.title = title;
		}
		this.arrays = arrays;
		this.texts = texts;
		this.selects = selects;
		if (this.selects == null) {
			this.selects = new Integer[] { 0, 0, 0 };
		}
		this.onOkListener = onOkListener;
		// initView fills the labels and wheels immediately, so every field above must already be
		// set.
		initView();
	}

	private void initView() {
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnOk = (Button) view.findViewById(R.id.btnOk);
		wv1 = (WheelView) view.findViewById(R.id.wv1);
		wv2 = (WheelView) view.findViewById(R.id.wv2);
		wv3 = (WheelView) view.findViewById(R.id.wv3);

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		setContentView(view);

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

		// view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A touch that lifts above the top of rlContent, that is, on the dimmed area,
				// closes the window.
				int top = view.findViewById(R.id.rlContent).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, including
				// touches inside the content.
				return true;
			}
		});
		// 标题
		((TextView) view.findViewById(R.id.tvTitle)).setText(title);
		// 设置备注
		initMarks();
		// 设置滚轮数据
		initDate();
	}

	private void initMarks() {
		// Labels exist for three wheels only, so extra rows are ignored, and labels with no row
		// keep their layout state.
		if ((texts == null) || (texts.length == 0)) {
			return;
		}
		initMarkText((TextView) view.findViewById(R.id.tvMark1), (TextView) view.findViewById(R.id.tvText1), 0);
		if (texts.length > 1) {
			initMarkText((TextView) view.findViewById(R.id.tvMark2), (TextView) view.findViewById(R.id.tvText2), 1);
			if (texts.length > 2) {
				initMarkText((TextView) view.findViewById(R.id.tvMark3), (TextView) view.findViewById(R.id.tvText3), 2);
			}
		}
	}

	private void initMarkText(TextView tvMark, TextView tvText, int index) {
		// Each label is made visible only when its string is non-empty.
		if (StringUtils.stringIsNotEmpty(texts[index][0])) {
			tvMark.setVisibility(View.VISIBLE);
			tvMark.setText(StringUtils.stringIsNotEmpty(texts[index][0]) ? texts[index][0] : "");
		}
		if (StringUtils.stringIsNotEmpty(texts[index][1])) {
			tvText.setVisibility(View.VISIBLE);
			tvText.setText(StringUtils.stringIsNotEmpty(texts[index][1]) ? texts[index][1] : "");
		}
	}

	/**
	 * 设置滚轮数据，未用到的滚轮隐藏
	 */
	private void initDate() {
		// With no lists, nothing is set up or hidden. Otherwise wheels without a list are hidden;
		// for example, two lists hide only rlWV3.
		if ((arrays == null) || (arrays.size() == 0)) {
			return;
		}
		initWVItem(wv1, arrays.get(0), maxTextSize, minTextSize, 0, selects[0]);
		if (arrays.size() > 1) {
			initWVItem(wv2, arrays.get(1), maxTextSize, minTextSize, 1, selects[1]);
			if (arrays.size() > 2) {
				initWVItem(wv3, arrays.get(2), maxTextSize, minTextSize, 2, selects[2]);
			} else {
				view.findViewById(R.id.rlWV3).setVisibility(View.GONE);
			}
		} else {
			view.findViewById(R.id.rlWV2).setVisibility(View.GONE);
			view.findViewById(R.id.rlWV3).setVisibility(View.GONE);
		}
	}

	private void initWVItem(WheelView wv, final ArrayList<String> list, int maxTextSize, int minTextSize, final int index, int thisItemSelect) {

		final CalendarTextAdapter mAdapter = new CalendarTextAdapter(context, list, thisItemSelect, maxTextSize, minTextSize);
		wv.setVisibleItems(5);
		wv.setViewAdapter(mAdapter);
		wv.setCurrentItem(thisItemSelect);

		// A cyclic wheel wraps from the last item back to the first.
		wv.setCyclic(true);

		if (list != null && list.size() > 0) {
			// Seeds currentSelect so OK returns the starting item even if the wheel is never
			// moved. A thisItemSelect outside a non-empty list throws here.
			currentSelect[index] = list.get(thisItemSelect);
		}

		wv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads the wheel's current item rather than newValue, stores it for OK, and then
				// resizes the item labels.
				String currentText = (String) mAdapter.getItemText(wheel.getCurrentItem());
				currentSelect[index] = currentText;
				setTextviewSize(currentText, mAdapter);
			}
		});

		wv.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			// Repeats the resizing once scrolling stops, without touching currentSelect.
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mAdapter);
			}
		});
	}

	/**
	 * Every item view held by the adapter whose text equals the current text gets
	 * wheelview_current_text_size in pixels; all others get wheelview_text_size. When a list holds
	 * equal texts, all of those items get the larger size.
	 */
	public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.wheelview_current_text_size));
			} else {
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.wheelview_text_size));
			}
		}
	}

	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;

		protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.select_date_item, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Concatenating "" turns a null element into "null" instead of throwing.
			return list.get(index) + "";
		}
	}

	/**
	 * Called from onClick with the three currentSelect entries in wheel order. The window stays
	 * open unless the listener dismisses pw.
	 */
	public interface OnOkListener {
		/**
		 * 点击确定后的动作
		 * 
		 * @param selectItem0
		 *            第一个滚轮的选中项
		 * @param selectItem1
		 *            第二个滚轮的选中项
		 * @param selectItem3
		 *            第三个滚轮的选中项
		 * @param pw
		 *            本弹出窗口
		 */
		public void onClick(String selectItem0, String selectItem1, String selectItem3, PopupWindow pw);
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			dismiss();
		} else if (v == btnOk) {
			// Without a listener OK does nothing, and in either case the window is not closed
			// here.
			if (onOkListener != null) {
				onOkListener.onClick(currentSelect[0], currentSelect[1], currentSelect[2], this);
			}
		}
	}

}
