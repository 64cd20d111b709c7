/*
 * Shows a drop-down popup with a single list of names and reports the tapped item's value and name
 * to an OnSimple1LineSelectedListener before closing. The names come from showNames and the values
 * from the parallel list given to the adapter. The adapter is rebuilt on every showAsDropDown
 * together with the default selection. The second list of the shared layout is hidden.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter.OnListSelectedListener;

import java.util.ArrayList;

public class SelectSimpleWindow extends PopupWindow {

	private Context mContext;
	// 组件们
	private ListView lvList1;
	private ProgressBar pb1;

	private String[] showNames;
	private ArrayList<String> list;
	private Long parentId;
	// 外部结果接收者
	private OnSimple1LineSelectedListener resultListener;

	// 选择监听
	private OnListSelectedListener listener;

	// 适配器
	private Dialog3ListSelectAdapter adapter1;

	// 箭头指向，1在左，2在中，3在右
	private int align;

	/**
	 * 下拉弹出选择框构造函数
	 * 
	 * @param context
	 *            当前activity
	 * @param showNames
	 *            显示的名字
	 * @param list
	 *            各项对应的值
	 * @param oListener
	 *            选择后执行
	 * @param height
	 *            高度
	 * @param align
	 *            1靠左，2居中，其他靠右
	 */
	public SelectSimpleWindow(Context context, String[] showNames, ArrayList<String> list, OnSimple1LineSelectedListener oListener, int height, int align) {

		// A width of -1 is MATCH_PARENT, and the popup is not focusable.
		super(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_select_window_2list, null), -1, height, false);
		this.mContext = context;
		this.resultListener = oListener;
		this.align = align;
		this.showNames = showNames;
		this.list = list;
		// 找到并设置内容
		lvList1 = (ListView) getContentView().findViewById(R.id.lvList1);

		pb1 = (ProgressBar) getContentView().findViewById(R.id.pb1);

		// 隐藏第二列表
		getContentView().findViewById(R.id.rlList2).setVisibility(View.GONE);

		if (align == 1) {
			getContentView().findViewById(R.id.ivArrowLeft).setVisibility(View.VISIBLE);
		} else if (align == 2) {
			getContentView().findViewById(R.id.ivArrowMiddle).setVisibility(View.VISIBLE);
		} else {
			getContentView().findViewById(R.id.ivArrowRight).setVisibility(View.VISIBLE);
		}

		// 默认本窗口内部的选择监听回调
		listener = new OnListSelectedListener() {
			@Override
			public void onSelectet(int listNo, Object object, String name, byte radioType) {
				adapter1.setSelectedName(name);
				adapter1.refreshListViewCurrentSelected(lvList1);
				// The value object comes from the adapter and is passed on unchanged with the
				// tapped name.
				resultListener.onSimpleSelected(object, name);
				dismiss();
			}
		};
	}

	/**
	 * 显示列表，优先按默认名字设置选中项
	 * 
	 * @param anchor
	 * @param defaultId
	 * @param defaultName
	 * @param isShowAll
	 */
	public void showAsDropDown(View anchor, String defaultId, String defaultName, boolean isShowAll) {
		super.showAsDropDown(anchor);
		// A fresh adapter for each showing drops any selection from an earlier showing.
		adapter1 = new Dialog3ListSelectAdapter(mContext, 1, lvList1, list, showNames, listener, false, 0xFFFF6600, R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1, true);

		// Preference order is defaultName, then defaultId used as a name, then the first name, so
		// showNames must hold at least one entry. For example, defaultName "" with defaultId "3"
		// highlights a row named "3".
		if (StringUtils.stringIsNotEmpty(defaultName)) {
			adapter1.setSelectedName(defaultName);
		} else if (StringUtils.stringIsNotEmpty(defaultId)) {
			adapter1.setSelectedName(defaultId);
		} else {
			adapter1.setSelectedName(showNames[0]);
		}

		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
	}

	/**
	 * 外部结果接收者
	 * 
	 */
	public interface OnSimple1LineSelectedListener {
		/**
		 * 选择对话窗口被选择后的动作
		 * 
		 * @param value
		 *            选中项的值
		 * @param name
		 *            选中项的名字
		 */
		void onSimpleSelected(Object value, String name);
	}
}
