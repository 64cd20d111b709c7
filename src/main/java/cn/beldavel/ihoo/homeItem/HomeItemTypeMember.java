/*
 * Membership card home item: a click opens the unit's member type list dialog, and the label is
 * grayed when extIntData is 0.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.graphics.Color;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeMember extends BaseHomeItemType {

	public HomeItemTypeMember(){
		this.defaultName = "微会员卡";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_apply);   //默认项目图标
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		DialogUtils.showMemberTypeListDialog(context, uiData.unitId, uiData.mqUnit.name);
	}
	
	@Override
	public int getTextColor(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		// Only an explicit 0 grays the label; null or other values take the base color, which
		// still grays hidden items.
		if(homeItem.extIntData != null && homeItem.extIntData ==0){
			return Color.parseColor("#888888");
		}
		return super.getTextColor(context, uiData, homeItem);
	}

}
