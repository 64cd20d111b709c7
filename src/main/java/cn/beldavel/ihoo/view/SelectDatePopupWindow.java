/*
 * Shows a bottom popup with up to three wheel pickers, bounded by optional min and max dates. It
 * picks a date (year, month, day), a time (hour, minute), or a day-with-weekday plus hour and
 * minute. The constructor splits the bounds into minDateTime/maxDateTime, then initView builds the
 * window and initDate fills the wheels for the chosen type. Each init method computes its wheel's
 * range from the bounds and the values in current. initWV then attaches an adapter and a change
 * listener that writes the picked value back into current and refills the wheel to its right, so
 * narrowing cascades left to right. OK hands the current values to OnOkListener.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 1年、2月、3日为一组 1时、2分为一组
 */
public class SelectDatePopupWindow extends PopupWindow implements View.OnClickListener {
	public static final byte TYPE_DATE = 1;
	public static final byte TYPE_TIME = 2;
	public static final byte TYPE_WEEK_TIEM = 3;
	private View view;
	private Button btnCancel;
	private Button btnOk;
	/**
	 * Wheels in screen order; the "witch" parameter of every init method indexes this array,
	 * current and arrayLists alike.
	 */
	private WheelView[] wvs = new WheelView[3];
	/**
	 * Listeners are remembered per wheel so initWV can remove the old ones before adding new ones;
	 * otherwise refilling a wheel would stack duplicate callbacks.
	 */
	private OnWheelChangedListener[] changedListeners = new OnWheelChangedListener[3];
	private OnWheelScrollListener[] scrollListeners = new OnWheelScrollListener[3];
	private OnOkListener onOkListener;
	private Context context;
	/**
	 * One item list per wheel, added in initDate and reused: initItemArray clears and refills it
	 * whenever the wheel's range changes.
	 */
	private ArrayList<ArrayList<String>> arrayLists = new ArrayList<ArrayList<String>>();
	/**
	 * Maps each weekday-date label to that day's millis; labels must differ per day or a later day
	 * overwrites an earlier one.
	 */
	private Map<String, Long> yMap = new HashMap<String, Long>();
	/**
	 * Picked value per wheel; its meaning depends on type: date mode year/month/day, time mode
	 * hour/minute (slot 2 stays 0), week mode day of month/hour/minute.
	 */
	private int[] current = new int[3];
	/** minDateTime[0]=年,[1]=月,[2]=日,[3]=时,[4]=分 **/
	private int[] minDateTime = new int[5];
	private int[] maxDateTime = new int[5];
	private Date minDate;
	private Date maxDate;
	private Date currentDate;
	private byte type;
	private int maxTextSize = 24;
	private int minTextSize = 14;
	private String title = "选择时间";
	/**
	 * Millis of the picked day in week mode; it stays null in the other modes, which initMinute
	 * uses to tell the modes apart.
	 */
	private Long currentDayWeek;

	public SelectDatePopupWindow(Activity context, String title, byte type, Date minDate, Date maxDate, Date currentDate, OnOkListener onOkListener) {
		super(context);
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_date_popup_window, null);
		this.context = context;
		if (StringUtils.stringIsNotEmpty(title))
			this.title = title;
		this.type = type;
		this.minDate = minDate;
		this.maxDate = maxDate;
		// A null currentDate falls back to now, so the wheels always have a value to preselect.
		this.currentDate = currentDate == null ? new Date() : currentDate;
		this.onOkListener = onOkListener;
		// Must run before initView, because initDate (called from initView) reads and may
		// overwrite minDateTime/maxDateTime.
		initDateTime();
		initView();
	}
	
	/**
	 * Splits both bounds into field arrays; defaults for a missing bound are written later in
	 * initDate, per type.
	 */
	private void initDateTime() {
		minDateTime[0] = DateTimeUtils.getYear(minDate, false);
		minDateTime[1] = DateTimeUtils.getMonth(minDate, false);
		minDateTime[2] = DateTimeUtils.getDay(minDate, false);
		minDateTime[3] = DateTimeUtils.getHour(minDate, false);
		minDateTime[4] = DateTimeUtils.getMinute(minDate, false);
		maxDateTime[0] = DateTimeUtils.getYear(maxDate, false);
		maxDateTime[1] = DateTimeUtils.getMonth(maxDate, false);
		maxDateTime[2] = DateTimeUtils.getDay(maxDate, false);
		maxDateTime[3] = DateTimeUtils.getHour(maxDate, false);
		maxDateTime[4] = DateTimeUtils.getMinute(maxDate, false);
		Log.i("minDate:" + minDateTime[0] + "-" + minDateTime[1] + "-" + minDateTime[2] + " " + minDateTime[3] + ":" + minDateTime[4]);
		Log.i("maxDate:" + maxDateTime[0] + "-" + maxDateTime[1] + "-" + maxDateTime[2] + " " + maxDateTime[3] + ":" + maxDateTime[4]);
	}

	private void initView() {
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnOk = (Button) view.findViewById(R.id.btnOk);
		wvs[0] = (WheelView) view.findViewById(R.id.wv1);
		wvs[1] = (WheelView) view.findViewById(R.id.wv2);
		wvs[2] = (WheelView) view.findViewById(R.id.wv3);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A touch released above the top of rlContent (the dimmed area) dismisses the popup;
		// returning true consumes every touch on the root view.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.rlContent).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height)
					dismiss();
				return true;
			}
		});
		((TextView) view.findViewById(R.id.tvTitle)).setText(title);
		initDate();
	}

	/**
	 * Chooses the wheel layout by type and fills each wheel left to right, since each wheel's
	 * range depends on the value picked to its left.
	 */
	private void initDate() {
		arrayLists.add(new ArrayList<String>());
		arrayLists.add(new ArrayList<String>());
		arrayLists.add(new ArrayList<String>());
		/** 日期 **/
		if (type == TYPE_DATE) {
			// With no bounds, years span ten years back to ten ahead, from January 1 to December
			// 31; for example, in 2024 that is 2014 to 2034.
			if (minDate == null) {
				minDateTime[0] = DateTimeUtils.getYear(new Date(), true) - 10;
				minDateTime[1] = 1;
				minDateTime[2] = 1;
			}
			if (maxDate == null) {
				maxDateTime[0] = DateTimeUtils.getYear(new Date(), true) + 10;
				maxDateTime[1] = 12;
				maxDateTime[2] = 31;
			}
			current[0] = DateTimeUtils.getYear(currentDate, true);
			current[1] = DateTimeUtils.getMonth(currentDate, true);
			current[2] = DateTimeUtils.getDay(currentDate, true);
			initYears(0, true, true);
			initMonths(1, current[0], true);
			initDays(2, current[1], current[0]);
		} else if (type == TYPE_TIME) {
			if (minDate == null) {
				minDateTime[3] = 0;
				minDateTime[4] = 0;
			}
			if (maxDate == null) {
				maxDateTime[3] = 23;
				maxDateTime[4] = 59;
			}
			current[0] = DateTimeUtils.getHour(currentDate, true);
			current[1] = DateTimeUtils.getMinute(currentDate, true);
			initTextView((TextView) view.findViewById(R.id.tvText1), "时");
			initTextView((TextView) view.findViewById(R.id.tvText2), "分");
			// A null day makes initHour narrow only by nonzero bound hours, which fits a time-only
			// picker.
			initHour(0, null, true);
			initMinute(1, current[0]);
			// Time mode needs only two wheels, so the third is hidden.
			view.findViewById(R.id.rlWV3).setVisibility(View.GONE);
		} else if (type == TYPE_WEEK_TIEM) {
			// The default window runs from one month back at 00:00 to one month ahead at 23:59.
			// Only fields 2 to 4 are set because the day wheel counts days from minDate itself.
			if (minDate == null) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MONTH, -1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				minDate = c.getTime();

				minDateTime[2] = DateTimeUtils.getDay(minDate, true);
				minDateTime[3] = DateTimeUtils.getHour(minDate, true);
				minDateTime[4] = DateTimeUtils.getMinute(minDate, true);
			}
			if (maxDate == null) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				maxDate = c.getTime();

				maxDateTime[2] = DateTimeUtils.getDay(maxDate, true);
				maxDateTime[3] = DateTimeUtils.getHour(maxDate, true);
				maxDateTime[4] = DateTimeUtils.getMinute(maxDate, true);
			}
			current[0] = DateTimeUtils.getDay(currentDate, true);
			current[1] = DateTimeUtils.getHour(currentDate, true);
			current[2] = DateTimeUtils.getMinute(currentDate, true);
			// Holds the full instant, not midnight; it is replaced by a yMap value once the user
			// turns the day wheel.
			currentDayWeek = currentDate.getTime();

			initTextView((TextView) view.findViewById(R.id.tvText2), "时");
			initTextView((TextView) view.findViewById(R.id.tvText3), "分");
			initDayWeek(0, true, true);
			initHour(1, currentDayWeek, true);
			initMinute(2, current[1]);
		}
	}

	private void initTextView(TextView tv, String text) {
		tv.setVisibility(View.VISIBLE);
		tv.setText(text);
	}

	/**
	 * Fills an inclusive min..max range and, when inZero is set, pads one-digit numbers, e.g. 5
	 * becomes "05"; min greater than max leaves the list empty.
	 */
	private void initItemArray(int min, int max, ArrayList<String> arrayList, boolean inZero) {
		arrayList.clear();
		for (int i = min; i <= max; i++) {
			String itemStr = String.valueOf(i);
			if (inZero && itemStr.length() == 1)
				itemStr = "0" + itemStr;
			arrayList.add(itemStr);
		}
	}

	// 通过接口，让自已重写
	public interface OnOkListener {
		/** 三个轮盘的当前值及当前星期日期 **/
		void onClick(String string1, String string2, String string3, Long long1, PopupWindow popup);
	}

	public void setOkListener(OnOkListener onOkListener) {
		this.onOkListener = onOkListener;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param curriteTextStr
	 *            当前item的文字
	 */
	public void setTextviewSize(String curriteTextStr, CalendarTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteTextStr.equals(currentText))
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.wheelview_current_text_size));
			else
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.wheelview_text_size));
		}
	}

	/**
	 * Called by initWV after current[witch] is updated; index is the index of the wheel that
	 * changed.
	 */
	public interface onChangeInterface {
		void onChang(WheelView wv, CalendarTextAdapter adapter, int index);
	}

	/**
	 * 年
	 * 
	 * @param witch
	 *            在哪个有轮盘 0-3
	 */
	public void initYears(int witch, final boolean month, final boolean day) {
		ArrayList<String> arrayList = new ArrayList<String>();
		initItemArray(minDateTime[0], maxDateTime[0], arrayList, false);
		initWV(arrayList, witch, getIndexByTime(arrayList, String.valueOf(current[witch])), new onChangeInterface() {
			@Override
			public void onChang(WheelView wv, CalendarTextAdapter adapter, int index) {
				if (month)
					initMonths(index + 1, current[index], day);
				if (day) {
					if (minDateTime[0] != current[0] && maxDateTime[0] != current[0] && current[index + 1] == 2) // 年非边界，所以2月都调用
						initDays(index + 2, current[index + 1], current[index]);
				}
			}
		}, false);
	}

	/**
	 * 月，根据(年/月)来判断是否边界值
	 * 
	 * @param witch
	 *            在哪个有轮盘 0-3
	 */
	public void initMonths(final int witch, final int year, final boolean day) {
		ArrayList<String> arrayList = arrayLists.get(witch);

		int min = 1, max = 12;
		if (year != 0) {
			if (minDateTime[0] == current[0])
				min = minDateTime[1];
			else if (maxDateTime[0] == current[0])
				max = maxDateTime[1];
		} else {
			min = minDateTime[1];
			max = maxDateTime[1];
		}
		initItemArray(min, max, arrayList, false);
		int index = getIndexByTime(arrayList, String.valueOf(current[witch]));
		initWV(arrayList, witch, index, new onChangeInterface() {
			@Override
			public void onChang(WheelView wv, CalendarTextAdapter adapter, int index) {
				if (day) {
					int y = year == 0 ? 0 : current[index - 1];
					initDays(index + 1, current[index], y);
				}
			}
		}, false);
	}

	/**
	 * 日,根据(年/月)来判断是多少天
	 */
	public void initDays(int witch, int month, int year) {
		ArrayList<String> arrayList = arrayLists.get(witch);

		int maxDay = DateTimeUtils.computeDayByYearMonth(year, month);
		int min = 1, max = maxDay;
		if (month != 0) {
			if ((year == 0 || year == minDateTime[0]) && month == minDateTime[1])
				min = minDateTime[2];
			else if ((year == 0 || year == maxDateTime[0]) && month == maxDateTime[1])
				max = maxDateTime[2];
		}
		initItemArray(min, max, arrayList, false);
		initWV(arrayList, witch, getIndexByTime(arrayList, String.valueOf(current[witch])), null, false);
	}

	/**
	 * Builds one label for each day from minDate through maxDate and preselects the label that
	 * matches currentDate. Turning this wheel refills the hour wheel for the newly picked day.
	 */
	private void initDayWeek(final int witch, final boolean minute, boolean day) {
		ArrayList<String> arrayList = arrayLists.get(witch);
		int dayCount = DateTimeUtils.compareDay(minDate, maxDate);
		initDateList(arrayList, dayCount, day);
		initWV(arrayList, witch, getIndexByTime(arrayList, DateTimeUtils.getDayWeek(currentDate, true)), new onChangeInterface() {
			@Override
			public void onChang(WheelView wv, CalendarTextAdapter adapter, int index) {
				if (minute)
					initHour(index + 1, currentDayWeek, true);
			}
		}, true);
		// With five visible items, a list of five or fewer would repeat on screen if cyclic, so
		// cycling is turned off.
		if (arrayList.size() <= 5)
			wvs[witch].setCyclic(false);
	}

	/**
	 * 时,根据(日期)来判断是框选范围
	 */
	private void initHour(int witch, Long dwTime, boolean minute) {
		ArrayList<String> arrayList = arrayLists.get(witch);
		int maxHour = 23;
		int min = 0, max = maxHour;
		if (dwTime == null || dwTime == 0) {
			if (minDateTime[3] != 0)
				min = minDateTime[3];
			if (maxDateTime[3] != 0)
				max = maxDateTime[3];
		} else {
			if (DateTimeUtils.compareDay(minDate, new Date(dwTime)) == 0) {
				min = minDateTime[3];
			} else if (DateTimeUtils.compareDay(new Date(dwTime), maxDate) == 0) {
				max = maxDateTime[3];
			}
		}
		initItemArray(min, max, arrayList, true);
		String currStr = String.valueOf(current[witch]);
		if (currStr.length() == 1)
			currStr = "0" + currStr;
		int index = getIndexByTime(arrayList, currStr);
		initWV(arrayList, witch, index, new onChangeInterface() {
			@Override
			public void onChang(WheelView wv, CalendarTextAdapter adapter, int index) {
				if (minute)
					initMinute(index + 1, current[index]);
			}
		}, false);
	}

	/**
	 * 分
	 * 
	 * @param hour
	 *            根据时间来区分范围
	 */
	private void initMinute(int witch, int hour) {
		ArrayList<String> arrayList = arrayLists.get(witch);

		int min = 0, max = 59;
		if (hour != 0) {
			if ((currentDayWeek != null && DateTimeUtils.compareDay(minDate, new Date(currentDayWeek)) == 0 && hour == minDateTime[3]) || (currentDayWeek == null && hour == minDateTime[3]))
				min = minDateTime[4];
			else if ((currentDayWeek != null && DateTimeUtils.compareDay(new Date(currentDayWeek), maxDate) == 0 && hour == maxDateTime[3]) || (currentDayWeek == null && hour == maxDateTime[3]))
				max = maxDateTime[4];
		} else {
			if (minDateTime[4] != 0)
				min = minDateTime[4];
			if (maxDateTime[4] != 0)
				max = maxDateTime[4];
		}

		initItemArray(min, max, arrayList, true);
		String currStr = String.valueOf(current[witch]);
		if (currStr.length() == 1)
			currStr = "0" + currStr;
		int index = getIndexByTime(arrayList, currStr);
		initWV(arrayList, witch, index, null, false);
	}

	/**
	 * Creates a fresh adapter on every call. setCurrentItem runs before the new listeners are
	 * added, so preselecting an index does not fire this wheel's cascade. Callers such as
	 * initDayWeek may turn cyclic off after this.
	 */
	private void initWV(ArrayList<String> arrayList, final int witch, int index, final onChangeInterface onChangeInterface, final boolean day) {
		final CalendarTextAdapter adapter = new CalendarTextAdapter(context, arrayList, index, maxTextSize, minTextSize);
		final WheelView wv = wvs[witch];
		if (changedListeners[witch] != null)
			wv.removeChangingListener(changedListeners[witch]);
		if (scrollListeners[witch] != null)
			wv.removeScrollingListener(scrollListeners[witch]);
		wv.setVisibleItems(5);
		wv.setViewAdapter(adapter);
		wv.setCurrentItem(index);
		wv.setCyclic(true);
		changedListeners[witch] = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, adapter);
				// A day label is turned back into millis through yMap and reduced to its day of
				// month; other wheels parse their text, so "05" becomes 5.
				if (day) {
					currentDayWeek = yMap.get(currentText);
					current[witch] = DateTimeUtils.getDay(new Date(currentDayWeek), false);
				} else {
					current[witch] = Integer.parseInt(currentText);
				}
				if (onChangeInterface != null)
					onChangeInterface.onChang(wheel, adapter, witch);
			}
		};
		wv.addChangingListener(changedListeners[witch]);
		scrollListeners[witch] = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Repeats the resize once scrolling stops so the settled item is the enlarged one.
				String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, adapter);
			}
		};
		wv.addScrollingListener(scrollListeners[witch]);
	}

	private void initDateList(ArrayList<String> arrayList, int dayCount, boolean day) {
		// Inclusive loop, so a day difference of 30 yields 31 entries.
		for (int i = 0; i <= dayCount; i++) {
			initDayWeekText(arrayList, yMap, i, day);
		}
	}

	private void initDayWeekText(ArrayList arrayList, Map yMap, int day, boolean dayWeek) {
		Calendar calendar = Calendar.getInstance();
		// Days are added as fixed 24-hour steps from minDate; the L suffixes keep the
		// multiplication in long arithmetic.
		calendar.setTimeInMillis(minDate.getTime() + day * 24L * 3600L * 1000L);
		String yearText = DateTimeUtils.getDayWeek(calendar.getTime(), dayWeek);
		arrayList.add(yearText);
		yMap.put(yearText, DateTimeUtils.setTime(calendar.getTimeInMillis(), 0, 0, 0, 0));
	}

	/**
	 * Matches by exact string, so padding must agree with the list. No match or an empty list
	 * gives 0, which selects the first item.
	 */
	private int getIndexByTime(ArrayList<String> arrayList, String time) {
		if (arrayList == null || arrayList.size() == 0)
			return 0;
		for (int i = 0; i < arrayList.size(); i++) {
			String string = arrayList.get(i);
			if (string.equals(time))
				return i;
		}
		return 0;
	}

	// adapter
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		/**
		 * This is the same list object held in arrayLists, not a copy, so a later initItemArray on
		 * that wheel changes what this adapter returns.
		 */
		ArrayList<String> list;

		protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.select_date_item, NO_RESOURCE, currentItem, maxsize, minsize);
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
			// Appending "" turns the stored string into the CharSequence the wheel expects.
			return list.get(index) + "";
		}
	}

	/**
	 * Cancel dismisses. OK leaves the window open and passes the popup along so the listener can
	 * dismiss it. In time mode the third value is "0", and currentDayWeek is null outside week
	 * mode.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			dismiss();
		} else if (v == btnOk) {
			if (onOkListener != null)
				onOkListener.onClick(String.valueOf(current[0]), String.valueOf(current[1]), String.valueOf(current[2]), currentDayWeek, this);
		}
	}
}
