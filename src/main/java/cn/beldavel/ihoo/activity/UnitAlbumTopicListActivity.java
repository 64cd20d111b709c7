/*
 * Activity subclass of IHooActivity that also implements View.OnClickListener.
 */
package cn.beldavel.ihoo.activity;

import android.view.View;

/**
 * 功能说明	: 店铺动态主题列表
 */
public class UnitAlbumTopicListActivity extends IHooActivity implements android.view.View.OnClickListener{

	@Override
	public void onClick(View v) {

	}

}
