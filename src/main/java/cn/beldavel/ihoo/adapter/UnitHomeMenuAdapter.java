/*
 * Feeds home-menu tiles for a list of MqHomeItem. For each item, the text, colour, shadow, badge,
 * icon and click behaviour come from the IHomeItemType that HomeItemType.getNewInstance builds
 * from its itemType. The constructor drops items of unknown type. getView binds a recycled
 * UnitHomeMenuHolder and tags the row with its item, and onClick reads that tag back to dispatch
 * the tap.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.HomeItemType;
import cn.beldavel.ihoo.homeItem.IHomeItemType;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

import java.util.ArrayList;
import java.util.List;

public class UnitHomeMenuAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private MqCustomUi mqCustomUi;
	private List<MqHomeItem> mqHomeItemList;
	
	
	public UnitHomeMenuAdapter(Context context, MqCustomUi mqCustomUi, List<MqHomeItem> mqHomeItemList) {
		this.mqCustomUi = mqCustomUi;
		this.mqHomeItemList = mqHomeItemList;
		if (this.mqHomeItemList == null) {
			this.mqHomeItemList = new ArrayList<MqHomeItem>();
		} else {
			// Removes unknown item types from the caller's own list in place. After each removal,
			// size and i step back so the element that shifted into slot i is checked next. For
			// example, with [A, X, B] and X unknown, X is removed at i=1 and B is then checked at
			// i=1.
			for (int i = 0, size = mqHomeItemList.size(); i < size; i++) {
				if (HomeItemType.isUnkownItemType(mqHomeItemList.get(i).itemType)) {
					mqHomeItemList.remove(i);
					size--;
					i--;
				}
			}
		}
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return mqHomeItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mqHomeItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitHomeMenuHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = ViewUtils.buildView(R.layout.unit_home_menu_item);
			holder = new UnitHomeMenuHolder();
			holder.init(view);
			// The adapter itself is the listener, set once per inflated row. The item it acts on
			// comes from the keyed tag, which is refreshed on each bind.
			view.setOnClickListener(this);
			view.setTag(holder);
		} else {
			holder = (UnitHomeMenuHolder)view.getTag();
		}
		if (holder == null) {
			return view;
		}
		MqHomeItem mqHomeItem = mqHomeItemList.get(position);
		IHomeItemType homeItemType = HomeItemType.getNewInstance(mqHomeItem.itemType);
		view.setTag(R.id.tag_mqHomeItem, mqHomeItem);
		holder.tvName.setText(homeItemType.getItemName(context, mqCustomUi, mqHomeItem));
		holder.tvName.setTextColor(homeItemType.getTextColor(context, mqCustomUi, mqHomeItem));
		if (homeItemType.hasShadow(context, mqCustomUi, mqHomeItem)) {
			holder.ivShadow.setVisibility(View.VISIBLE);
		} else {
			holder.ivShadow.setVisibility(View.GONE);
		}
		Integer badgeNum = homeItemType.getBadgeNum(context, mqCustomUi, mqHomeItem);
		// Null or zero hides the badge, and counts above 999 are capped. For example, 1500 shows
		// "999+" while 42 shows "42".
		if (badgeNum == null || badgeNum == 0) {
			holder.rlNumHint.setVisibility(View.GONE);
		} else {
			holder.rlNumHint.setVisibility(View.VISIBLE);
			if (badgeNum > 999) {
				holder.tvNumHint.setText("999+");
			} else {
				holder.tvNumHint.setText(badgeNum.toString());
			}
		}
		homeItemType.refreshIconImageView(context, mqCustomUi, mqHomeItem, holder.ivPic);
		return view;
	}

	
	@Override
	public void onClick(View v) {
		UnitHomeMenuHolder holder = (UnitHomeMenuHolder)v.getTag();
		if (holder != null) {
			// Hides the badge as soon as the row is tapped. The next bind shows it again if
			// getBadgeNum still returns a non-zero count.
			holder.rlNumHint.setVisibility(View.GONE);
		}
		MqHomeItem mqHomeItem = (MqHomeItem)v.getTag(R.id.tag_mqHomeItem);
		IHomeItemType homeItemType = HomeItemType.getNewInstance(mqHomeItem.itemType);
		homeItemType.onItemClick(context, mqCustomUi, mqHomeItem);
	}
}
