/*
 * Tile type whose tap only shows a toast asking the user to update the app; it is drawn under the
 * name 未知 with the news icon and no shadow.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeUnknown extends BaseHomeItemType
{
	public HomeItemTypeUnknown()
	{
		defaultName="未知";
		defaultIco = "res://"+Integer.toString(R.drawable.btn_news);
	}

	@Override
	public void onItemClick(Context context,MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		ViewUtils.showToast("请更新应用至最新版本。");
	}
	
	@Override
	public boolean hasShadow(Context context, MqCustomUi mqCustomUi,
			MqHomeItem mqHomeItem)
	{
		return false;
	}

}
