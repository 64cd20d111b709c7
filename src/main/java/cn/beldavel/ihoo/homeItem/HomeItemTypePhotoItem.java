/*
 * Opens the photo list for one album when the album tile is tapped, passing the unit's name along
 * with the album.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.content.Intent;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitPhotoListActivity;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

/**
 * 相册
 * 
 *
 */
public class HomeItemTypePhotoItem extends BaseHomeItemType
{
	public HomeItemTypePhotoItem()
	{
		defaultName="相册";
		defaultIco = "res://"+Integer.toString(R.drawable.btn_album);
	}

	@Override
	public void onItemClick(Context context,MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		Intent i = new Intent(context,UnitPhotoListActivity.class);
		// The album is identified by the home item's itemId, not by a unit id.
		i.putExtra("albumId", mqHomeItem.itemId);
		i.putExtra("unitName", mqCustomUi.mqUnit.name);
		context.startActivity(i);
	}

}
