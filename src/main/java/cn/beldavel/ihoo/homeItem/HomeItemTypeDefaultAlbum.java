/*
 * Home item for unclassified images whose click opens UnitMgtCouponTypeListActivity with the unit
 * id and name, and whose label is always gray.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitMgtCouponTypeListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeDefaultAlbum extends BaseHomeItemType {

	public HomeItemTypeDefaultAlbum(){
		this.defaultName = "内部图片";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_album_unclassified);   //内部图片
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		Intent intent = new Intent(context, UnitMgtCouponTypeListActivity.class);   
		intent.putExtra("unitId",uiData.unitId);   
		// uiData.mqUnit must be non-null, or reading its name throws.
		intent.putExtra("unitName",uiData.mqUnit.name);   
		context.startActivity(intent);
	}

	@Override
	public int getTextColor(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		// Gray regardless of status, unlike the base rule.
		return Color.parseColor("#888888");
	}
}
