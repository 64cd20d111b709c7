/*
 * Profile home item that opens UnitProfileActivity for the item's unit.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitProfileActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeInfo extends BaseHomeItemType {

	public HomeItemTypeInfo(){
		this.defaultName = "简介";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_intro_90);   //默认项目图标
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		//进入简介页面
		Intent intent = new Intent(context, UnitProfileActivity.class);   
		// The id comes from homeItem, not uiData, and the whole uiData is passed as an extra,
		// which putExtra accepts only because MqCustomUi is Serializable or Parcelable.
		intent.putExtra("id",homeItem.unitId);   
		intent.putExtra("mqCustomUi",uiData);   
		context.startActivity(intent);
	}
	

}
