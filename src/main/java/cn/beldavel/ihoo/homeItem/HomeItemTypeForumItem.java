/*
 * Forum home item: it opens the forum's topic list and colors its label #009999 unless hidden. Its
 * badge shows how far extIntData has grown past the value stored for that forum in the
 * FORUM_BADGE_JSON_OBJ setting.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitTopicListActivity;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.service.MqHomeItemService;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeItemTypeForumItem extends BaseHomeItemType {

	public HomeItemTypeForumItem(){
		this.defaultName = "论坛";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_forum);   //默认项目图标
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		Intent intent = new Intent(context, UnitTopicListActivity.class);   
		intent.putExtra("forumId",homeItem.itemId);   
		context.startActivity(intent);
	}
	
	@Override
	public int getTextColor(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		// Hidden forums are gray; every other status uses #009999 instead of the base black.
		if(homeItem.status != null && homeItem.status.equals(MqHomeItemService.STATUS_HIDE))
			return Color.parseColor("#888888");
		else
			return Color.parseColor("#009999");
	}

	@Override
	public Integer getBadgeNum(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		if(homeItem.extIntData == null)
			return null;
		try {
			// The setting maps forum id strings to a previously stored value; this method only
			// reads it.
			JSONObject forumBadgeJsonObjSetting = SettingService.getJSONObjSetting(IHooSettingItem.FORUM_BADGE_JSON_OBJ);
			String forumId = homeItem.itemId.toString();
			if(forumBadgeJsonObjSetting.has(forumId)){
				int oldBadgeInt = forumBadgeJsonObjSetting.getInt(forumId);
				// Example: extIntData 12 with a stored 9 gives a badge of 3; a stored value of 12
				// or more gives null, so no badge.
				if(homeItem.extIntData > oldBadgeInt)
					return homeItem.extIntData - oldBadgeInt;
				else
					return null;
			}
			// A forum with no stored entry shows its whole value.
			return homeItem.extIntData;
		} catch (JSONException e) {
			Log.e(e);
		}
		
		return null;
	}
	
	@Override
	public boolean hasShadow(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		return true;
	}
}
