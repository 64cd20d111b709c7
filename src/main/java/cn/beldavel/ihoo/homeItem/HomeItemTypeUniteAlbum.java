/*
 * Opens an aggregated album list for the unit when the tile is tapped, limited to album ids read
 * from the item's JSON prop when there are any, and gives the tile its own text color from
 * resources.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitAlbumListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合相册魅店
 */
public class HomeItemTypeUniteAlbum extends BaseHomeItemType {
    public HomeItemTypeUniteAlbum() {
        defaultName = "聚合相册";
        defaultIco = "res://" + Integer.toString(R.drawable.btn_album);
    }

    @Override
    public void onItemClick(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem) {
        Intent i = new Intent(context, UnitAlbumListActivity.class);
        i.putExtra("title", getItemName(context, mqCustomUi, mqHomeItem));
        i.putExtra("shopName", mqCustomUi.mqUnit.name);
        i.putExtra("unitId", mqCustomUi.unitId);
        // Only a non-empty prop whose first character is { gets parsed; for example, prop
        // {"ids":"3,8"} sends albumIds 3,8, and any other prop sends no albumIds.
        if (StringUtils.stringIsNotEmpty(mqHomeItem.prop) && mqHomeItem.prop.indexOf("{") == 0) {
            try {
                JSONObject prop = new JSONObject(mqHomeItem.prop);
                i.putExtra("albumIds", prop.getString("ids"));
            } catch (JSONException e) {
                // Malformed JSON or a missing ids key is only logged, and the screen still opens
                // without albumIds.
                Log.e(e);
            }
        }

        context.startActivity(i);
    }

    @Override
    public int getTextColor(Context context, MqCustomUi mqCustomUi, MqHomeItem mqHomeItem) {
        return context.getResources().getColor(R.color.home_item_unite_album);
    }

}
