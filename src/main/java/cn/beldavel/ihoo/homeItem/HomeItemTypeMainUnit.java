/*
 * Home item that opens UnitMainUnitListActivity with the unit id, the unit name and the item's
 * display name as title.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitMainUnitListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeMainUnit extends BaseHomeItemType {

	public HomeItemTypeMainUnit(){
		this.defaultName = "(加盟圈)";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_main_unit);   //默认项目图标
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		Intent intent = new Intent(context, UnitMainUnitListActivity.class);   
		// The id is read from homeItem while the name comes from uiData.mqUnit, and the name goes
		// under "name", not "unitName" as in the other items.
		intent.putExtra("unitId", homeItem.unitId);
		intent.putExtra("name", uiData.mqUnit.name);
		intent.putExtra("title", this.getItemName(context, uiData, homeItem));
		context.startActivity(intent);
	}

	@Override
	public int getTextColor(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		return super.getTextColor(context, uiData, homeItem);
	}

}
