/*
 * Opens the unit's promotion list when the promotion tile is tapped, using the tile's display name
 * as the title of the list screen.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitPromoListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

/**
 * 促销
 * 
 *
 */
public class HomeItemTypePromo extends BaseHomeItemType
{
	public HomeItemTypePromo()
	{
		defaultName="活动";
		defaultIco = "res://"+Integer.toString(R.drawable.btn_promo);
	}

	@Override
	public void onItemClick(Context context,MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		Intent i = new Intent(context,UnitPromoListActivity.class);
		i.putExtra("unitId", mqCustomUi.unitId);
		i.putExtra("unitName", mqCustomUi.mqUnit.name);
		i.putExtra("title", getItemName(context, mqCustomUi, mqHomeItem));
		context.startActivity(i);
	}
	
	@Override
	public String getItemName(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		// When the home item has no name of its own, the base name is wrapped in parentheses, so a
		// base result X becomes (X), and the list title shows the same parentheses.
		if(StringUtils.stringIsNotEmpty(mqHomeItem.name))
		{
			return super.getItemName(context, mqCustomUi, mqHomeItem);
		}else
		{
			return "("+super.getItemName(context, mqCustomUi, mqHomeItem)+")";
		}
	}

}
