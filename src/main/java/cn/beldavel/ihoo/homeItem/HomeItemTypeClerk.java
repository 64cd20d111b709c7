/*
 * Team home item that opens UnitClerkListActivity with includeSelf true and includeSlave false,
 * the reverse of the all-teams item, and draws its tile with a shadow.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitClerkListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeClerk extends BaseHomeItemType {

	public HomeItemTypeClerk(){
		this.defaultName = "本魅店团队";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_team);   //默认项目图标
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		Intent intent = new Intent(context, UnitClerkListActivity.class);   
		// The title comes from getItemName, so an unnamed item shows defaultName.
		intent.putExtra("title", this.getItemName(context, uiData, homeItem));   
		intent.putExtra("unitId",uiData.unitId);   
		intent.putExtra("includeSelf",true);   
		intent.putExtra("includeSlave",false);   
		intent.putExtra("unitName",uiData.mqUnit.name);   
		context.startActivity(intent);
	}
	
	@Override
	public boolean hasShadow(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		return true;
	}

}
