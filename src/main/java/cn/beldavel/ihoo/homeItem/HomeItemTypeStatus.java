/*
 * Opens the unit's status list when the tile is tapped, passing the whole unit object plus its id,
 * name and display title; an unnamed item's title is wrapped in parentheses.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitStatusListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

/**
 * 风采
 * 
 *
 */
public class HomeItemTypeStatus extends BaseHomeItemType
{
	public HomeItemTypeStatus()
	{
		defaultName="风采";
		defaultIco = "res://"+Integer.toString(R.drawable.btn_status);
	}


	@Override
	public void onItemClick(Context context,MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		Intent intent = new Intent(context,UnitStatusListActivity.class);
		//mqUnit
		Bundle bundle=new Bundle();
		// The unit is sent as a Serializable in a bundle, which putExtras merges into the intent's
		// extras.
		bundle.putSerializable("unit",mqCustomUi.mqUnit);

		intent.putExtras(bundle);



		// These extras join the same set after the bundle, and none of their keys clash with unit;
		// the id again comes from the home item.
		intent.putExtra("unitId", mqHomeItem.unitId);
		intent.putExtra("name", mqCustomUi.mqUnit.name);
		intent.putExtra("title", getItemName(context, mqCustomUi, mqHomeItem));
		context.startActivity(intent);
	}
	
	@Override
	public String getItemName(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		if(StringUtils.stringIsNotEmpty(mqHomeItem.name))
		{
			return super.getItemName(context, mqCustomUi, mqHomeItem);
		}else
		{
			return "("+super.getItemName(context, mqCustomUi, mqHomeItem)+")";
		}
	}
}
