/*
 * Shows a dropdown popup with two lists. The first holds a single fixed "nearby" entry; the second
 * holds six distance choices in meters. showAsDropDown builds both adapters each time it runs and
 * marks the entry that matches the given distance. Picking from the second list marks that entry,
 * reports its label and meters to OnGeoDistanceSelectedListener, and dismisses. xOff chooses which
 * of three arrow images is shown.
 */
package cn.beldavel.ihoo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectGeoDistanceWindow extends PopupWindow {

	private Context mContext;
	private OnGeoDistanceSelectedListener resultListener;
	private Dialog3ListSelectAdapter.OnListSelectedListener listener;
	private Dialog3ListSelectAdapter adapter1, adapter2;

	private ListView lvList1, lvList2;

	@SuppressLint("InflateParams")
	public SelectGeoDistanceWindow(Context mContext, OnGeoDistanceSelectedListener listener,int height, int xOff) {
		// The last argument makes the popup non-focusable.
		super(((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_select_window_3list, null), ViewGroup.LayoutParams.MATCH_PARENT,
				height, false);
		this.mContext = mContext;
		this.resultListener = listener;
		lvList1 = (ListView) getContentView().findViewById(R.id.lvList1);
		lvList2 = (ListView) getContentView().findViewById(R.id.lvList2);
		// 1 shows the left arrow, 2 the middle one, and any other value the right one.
		if (xOff == 1)
			getContentView().findViewById(R.id.ivArrowLeft).setVisibility(View.VISIBLE);
		else if (xOff == 2)
			getContentView().findViewById(R.id.ivArrowMiddle).setVisibility(View.VISIBLE);
		else
			getContentView().findViewById(R.id.ivArrowRight).setVisibility(View.VISIBLE);
		this.listener = new Dialog3ListSelectAdapter.OnListSelectedListener() {

			@Override
			public void onSelectet(int listNo, Object listData, String name, byte cityState) {
				// Picks in list 1 are ignored. Any other list number (adapter2 uses 3) is the
				// distance list, whose data items are the Integer meters cast below.
				switch (listNo) {
				case 1:
					break;
				default:
					adapter2.setSelectedName(name);
					adapter2.refreshListViewCurrentSelected(lvList2);
					if (resultListener != null) {
						resultListener.onGeoDistanceSelected(name, (Integer) listData);
					}
					dismiss();
					break;
				}
			}
		};
	}

	/**
	 * The popup is shown first and then filled; the adapters are rebuilt on every call, so the
	 * marked entry always reflects the geoDistance passed in.
	 */
	public void showAsDropDown(View anchor, Integer geoDistance) {
		super.showAsDropDown(anchor);

		// 准备列表数据
		List<Integer> list = new ArrayList<Integer>();
		// The single "nearby" entry carries no distance, so its data slot is null.
		list.add(null);
		String[] list0 = new String[1];

		list0[0] = ViewUtils.getStringByResID(R.string.more_geo_show_list_nearby);
		adapter1 = new Dialog3ListSelectAdapter(mContext, 1, lvList1, list, list0, listener);
		adapter1.setSelectedName(ViewUtils.getStringByResID(R.string.more_geo_show_list_nearby));
		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();

		refreshDistanceList(geoDistance);
	}

	/**
	 * 刷新列表
	 */
	private void refreshDistanceList(Integer geoDistance) {
		List<Integer> list = new ArrayList<Integer>();
		list.add(500);
		list.add(1000);
		list.add(2000);
		list.add(5000);
		list.add(10000);
		// Values and labels pair by position; this last value goes with the "more than 10 km"
		// label.
		list.add(1000000);
		String[] list0 = new String[6];
		list0[0] = "500米";
		list0[1] = "1000米";
		list0[2] = "2000米";
		list0[3] = "5000米";
		list0[4] = "10000米";
		list0[5] = "大于10公里";
		adapter2 = new Dialog3ListSelectAdapter(mContext, 3, lvList2, list, list0, listener);
		// Marks the label at the matching position, e.g. 2000 marks "2000米"; a null or unmatched
		// distance leaves nothing marked.
		if (geoDistance != null) {
			int i = 0;
			for (Integer d : list) {
				if (d.equals(geoDistance)) {
					adapter2.setSelectedName(list0[i]);
					break;
				}
				i++;
			}
		}
		lvList2.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
	}

	/**
	 * geoRange is the meters value from the distance list, unboxed from the Integer data.
	 */
	public interface OnGeoDistanceSelectedListener {
		public void onGeoDistanceSelected(String name, int geoRange);
	}

}
