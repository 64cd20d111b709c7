/*
 * Coupon home item: a click shows the unit's coupon list, and the label is grayed when extIntData
 * is 0.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.graphics.Color;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeCoupon extends BaseHomeItemType {

	public HomeItemTypeCoupon(){
		this.defaultName = "微优惠券";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_coupon);   //默认项目图标
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		DialogUtils.showUnitCouponList(context, uiData.unitId, false,null,null,null,null);
	}
	
	@Override
	public int getTextColor(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		// Only an explicit 0 grays the text; null or any other value falls to the base color,
		// which still grays hidden items.
		if(homeItem.extIntData != null && homeItem.extIntData ==0){ //没有有效的优惠券
			return Color.parseColor("#888888");
		}
		return super.getTextColor(context, uiData, homeItem);
	}

}
