/*
 * Opens the list of goods from a unit's franchised shops when its tile is tapped, titled with the
 * tile's display name; the tile always has a shadow and uses the base text color.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitSlaveGoodsListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

/**
 * 加盟商品
 * 
 *
 */
public class HomeItemTypeSlaveGoods extends BaseHomeItemType
{
	public HomeItemTypeSlaveGoods()
	{
		defaultName="(加盟魅店商品)";
		defaultIco = "res://"+Integer.toString(R.drawable.btn_slave_goods);
	}

	@Override
	public void onItemClick(Context context,MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		Intent i = new Intent(context,UnitSlaveGoodsListActivity.class);
		i.putExtra("unitId", mqCustomUi.unitId);
		i.putExtra("unitName", mqCustomUi.mqUnit.name);
		i.putExtra("title", getItemName(context, mqCustomUi, mqHomeItem));
		context.startActivity(i);
	}
	
	@Override
	public String getItemName(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		// An empty item name gives the base name in parentheses, as on the promotion tile; the
		// default name set above already has its own parentheses.
		if(StringUtils.stringIsNotEmpty(mqHomeItem.name))
		{
			return super.getItemName(context, mqCustomUi, mqHomeItem);
		}else
		{
			return "("+super.getItemName(context, mqCustomUi, mqHomeItem)+")";
		}
	}
	
	@Override
	public int getTextColor(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		// Returns the base color unchanged.
		return super.getTextColor(context, mqCustomUi, mqHomeItem);
	}

	@Override
	public boolean hasShadow(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		// A shadow is drawn for every item.
		return true;
	}

}
