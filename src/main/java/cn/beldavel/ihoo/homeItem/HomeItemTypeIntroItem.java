/*
 * News home item that opens UnitIntroListActivity for one intro list, identified by itemId, titled
 * with the item's name and carrying the unit's id and name.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitIntroListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeIntroItem extends BaseHomeItemType {

	public HomeItemTypeIntroItem(){
		this.defaultName = "新闻";  //intro
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_news);         //默认项目图标
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		Intent intent = new Intent(context, UnitIntroListActivity.class);   
		intent.putExtra("itemId",homeItem.itemId);   
		// getItemName supplies defaultName when the item carries no name.
		intent.putExtra("title", this.getItemName(context, uiData, homeItem));
		intent.putExtra("unitId",uiData.unitId);   
		intent.putExtra("unitName",uiData.mqUnit.name);
		context.startActivity(intent);
	}
}
