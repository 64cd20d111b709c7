/*
 * Feeds the home-menu settings grid from a list of home items, rendering each one through the
 * IHomeItemType instance for its type byte. The constructor swaps a null list for an empty one and
 * removes items of unknown type from the given list in place. Each row takes its name, text
 * colour, shadow and icon from the type handler, shows a hide mark for hidden items, and always
 * shows the edit mark. Every row stores its item under tag_mqHomeItem and uses the one click
 * listener shared by all rows.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.HomeItemType;
import cn.beldavel.ihoo.homeItem.IHomeItemType;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.service.MqHomeItemService;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述:用于显示设置菜单的view
 * 
 */
public class UnitMgtHomeMenuItemListAdapter extends BaseAdapter {
	private List<MqHomeItem> mqHomeItemList;
	private MqCustomUi mqCustomUi;
	private Context context;
	private View.OnClickListener listener;

	public UnitMgtHomeMenuItemListAdapter(Context context,
			MqCustomUi mqCustomUi, List<MqHomeItem> mqHomeItemList,
			View.OnClickListener listener) {
		this.mqHomeItemList = mqHomeItemList;
		this.mqCustomUi = mqCustomUi;
		this.context = context;
		this.listener = listener;
		if(this.mqHomeItemList ==null){
			this.mqHomeItemList = new ArrayList<MqHomeItem>();
		}else{
			// Drop items whose type is unknown
			for (int i = 0, n = this.mqHomeItemList.size(); i < n; i++) {
				if(HomeItemType.isUnkownItemType(this.mqHomeItemList.get(i).itemType)){
					this.mqHomeItemList.remove(i);
					n--;
					i--;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mqHomeItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mqHomeItemList.get(position);
	}

	/**
	 * Takes the list as given: it does no unknown-type filtering and triggers no refresh.
	 */
	public void setHomeItemList(List<MqHomeItem> mqHomeItemList) {
		this.mqHomeItemList = mqHomeItemList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitHomeMenuHolder homeMenuHolder = null;
		if (convertView == null) {
			convertView = ViewUtils
					.buildView(R.layout.unit_home_menu_item);
			homeMenuHolder = new UnitHomeMenuHolder();
			homeMenuHolder.init(convertView);
			convertView.setTag(homeMenuHolder);
		} else {
			homeMenuHolder = (UnitHomeMenuHolder) convertView.getTag();
		}
		if (homeMenuHolder == null) {
			return convertView;
		}

		final MqHomeItem mqHomeItem = mqHomeItemList.get(position);

		final IHomeItemType iHomeItemType = HomeItemType
				.getNewInstance(mqHomeItem.itemType.byteValue());
		// Stored under its own key, separate from the holder tag, so the row view handed to the
		// shared listener carries its item.
		convertView.setTag(R.id.tag_mqHomeItem, mqHomeItem);
		// An empty stored name falls back to the type handler's default name.
		homeMenuHolder.tvName
				.setText(StringUtils.stringIsEmpty(mqHomeItem.name) ? iHomeItemType
						.getItemName(context, mqCustomUi, mqHomeItem)
						: mqHomeItem.name);
		homeMenuHolder.tvName.setTextColor(iHomeItemType.getTextColor(context,
				mqCustomUi, mqHomeItem));

		// Only type 14 shows a badge, counted from the OO_MAIN_UNIT remind. A count of zero hides
		// it, and counts above 999 are capped: 1200 shows "999+", while 42 shows "42".
		if (mqHomeItem.itemType.byteValue() == 14) {
			final int remindTotal = RemindManager
					.countBadgeRemindNumByBadgeRemind(RemindManager.MenuBadgeRemind.OO_MAIN_UNIT);
			if (remindTotal == 0) {
				homeMenuHolder.rlNumHint.setVisibility(View.GONE);
			} else {
				homeMenuHolder.rlNumHint.setVisibility(View.VISIBLE);
				if (remindTotal > 999) {
					homeMenuHolder.tvNumHint.setText("999+");
				} else {
					homeMenuHolder.tvNumHint.setText(Integer
							.toString(remindTotal));
				}
			}
		} else {
			homeMenuHolder.rlNumHint.setVisibility(View.GONE);
		}

		if (iHomeItemType.hasShadow(context, mqCustomUi, mqHomeItem)) {
			homeMenuHolder.ivShadow.setVisibility(View.VISIBLE);
		} else {
			homeMenuHolder.ivShadow.setVisibility(View.GONE);
		}
		// A null status counts as not hidden.
		if (mqHomeItem.status != null && mqHomeItem.status.equals(MqHomeItemService.STATUS_HIDE)) {
			homeMenuHolder.ivHide.setVisibility(View.VISIBLE);
		} else {
			homeMenuHolder.ivHide.setVisibility(View.GONE);
		}
		homeMenuHolder.ivEdit.setVisibility(View.VISIBLE);
		
		iHomeItemType.refreshIconImageView(context, mqCustomUi, mqHomeItem,
				homeMenuHolder.ivPic);
		convertView.setOnClickListener(listener);
		return convertView;
	}

}
