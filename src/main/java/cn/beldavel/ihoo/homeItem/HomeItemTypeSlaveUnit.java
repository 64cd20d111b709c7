/*
 * Opens the list of franchised shops under a unit when the tile is tapped, with a shadowed tile
 * and the base text color; the title is the base display name, with no added parentheses.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitSlaveUnitListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

/**
 * 加盟魅店
 * 
 *
 */
public class HomeItemTypeSlaveUnit extends BaseHomeItemType
{
	public HomeItemTypeSlaveUnit()
	{
		defaultName="(加盟魅店)";
		defaultIco = "res://"+Integer.toString(R.drawable.btn_slave_unit);
	}

	@Override
	public void onItemClick(Context context,MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		Intent i = new Intent(context,UnitSlaveUnitListActivity.class);
		// The unit id comes from the home item rather than from mqCustomUi, and the name goes
		// under the key name, not unitName.
		i.putExtra("unitId", mqHomeItem.unitId);
		i.putExtra("name", mqCustomUi.mqUnit.name);
		i.putExtra("title", getItemName(context, mqCustomUi, mqHomeItem));
		context.startActivity(i);
	}
	
	@Override
	public int getTextColor(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		return super.getTextColor(context, mqCustomUi, mqHomeItem);
	}

	@Override
	public boolean hasShadow(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		return true;
	}

}
