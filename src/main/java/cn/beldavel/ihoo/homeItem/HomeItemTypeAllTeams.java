/*
 * Team-list home item that opens UnitClerkListActivity for the unit with includeSelf false and
 * includeSlave true, the reverse of the clerk item.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitClerkListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeAllTeams extends BaseHomeItemType {

	public HomeItemTypeAllTeams(){
		this.defaultName = "(加盟魅店团队)";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_all_teams);   //默认项目图标
	}
	
	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		String itemName=this.getItemName(context, uiData, homeItem);
		// getItemName returns defaultName when the item has no name of its own, so that case gets
		// the fixed title "风云人物" instead; a stored name equal to defaultName is replaced too.
		if(itemName.equals(this.defaultName)) itemName = "风云人物";
		
		Intent intent = new Intent(context, UnitClerkListActivity.class);   
		intent.putExtra("title", itemName);   
		intent.putExtra("unitId",uiData.unitId);   
		// uiData.mqUnit must be non-null, or reading its name throws.
		intent.putExtra("unitName",uiData.mqUnit.name);   
		intent.putExtra("includeSelf",false);   
		intent.putExtra("includeSlave",true);   
		// This second "title" replaces the first with the same value, so the activity receives itemName.
		intent.putExtra("title", itemName);
		context.startActivity(intent);
	}

	@Override
	public int getTextColor(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		return super.getTextColor(context, uiData, homeItem);
	}
	

}
