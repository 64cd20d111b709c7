/*
 * Goods home item whose click opens the unit's goods list dialog with the fixed title "商品" and the
 * unit's name and id; it draws no shadow, the same as the base.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeGoods extends BaseHomeItemType {

	public HomeItemTypeGoods(){
		this.defaultName = "商品";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_goods);   //默认项目图标
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		// uiData.mqUnit must be non-null for the name lookup.
		DialogUtils.showGoodsList(context, "商品", uiData.mqUnit.name, uiData.unitId, null);
	}

	@Override
	public boolean hasShadow(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		return false;
	}
}
