/*
 * Supplies the shared behavior that every home-item type builds on: a display name and icon string
 * that fall back to per-subclass defaults when the item's own fields are empty, a text color that
 * grays hidden items, and no badge, no shadow and no click action. Subclasses set defaultName and
 * defaultIco in their constructors, which run after these field initializers, and override only
 * what they change. refreshIconImageView gets its path through getItemIcon, so an overridden icon
 * also changes what is drawn.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;
import android.graphics.Color;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.RoundedImageView;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.service.MqHomeItemService;

public abstract  class BaseHomeItemType implements IHomeItemType {
	protected String defaultName = "undefine"; //默认项目名称 
	protected String defaultIco  = "res://"+Integer.toString(R.drawable.btn_favorite_90);   //默认项目图标

	public BaseHomeItemType() {
		super();
	}

	@Override
	public String getItemName(Context context, MqCustomUi uiData, MqHomeItem homeItem) {
		if(StringUtils.stringIsNotEmpty(homeItem.name))
			return homeItem.name;
		else
			return defaultName;
	}

	@Override
	public String getItemIcon(Context context, MqCustomUi uiData, MqHomeItem homeItem) {
		if(StringUtils.stringIsNotEmpty(homeItem.picInfo))
			return homeItem.picInfo;
		else
			return defaultIco;
	}
	
	@Override
	public void refreshIconImageView(Context currView, MqCustomUi uiData,MqHomeItem homeItem, RoundedImageView imageView) {
		String imgPath = getItemIcon(currView,uiData,homeItem);
		if(imgPath.startsWith("res://")){
			//下面这句的作用是关闭切圆角
			imageView.setCornerCut(false);
			//同步
			int ResoureId = Integer.parseInt(imgPath.substring(6));
			imageView.setImageResource(ResoureId);
		}
		else if(imgPath.startsWith("ico://")){
			//同步
			try{
				int ResoureId = Integer.parseInt(R.drawable.class.getDeclaredField(imgPath.substring(6)).get(null).toString());
				imageView.setImageResource(ResoureId);
			}
			catch(Exception e){
				imageView.setImageResource(R.drawable.btn_topic_90);
			}
		}
		else if(StringUtils.stringIsEmpty(imgPath)){
			//同步
			imageView.setImageResource(R.drawable.ic_app);
		}
		else {
			//异步
			//下面这句的作用是开启切圆角
			imageView.setCornerCut(true);
			//加载图片
			ImageManager.loadImageM(imgPath, imageView, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity) currView).getWindowManager(), null, null);
		}
		
	}

	@Override
	public int getTextColor(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		// Hidden items turn gray; the null check comes first, so a missing status falls through to
		// black.
		if(homeItem.status != null && homeItem.status.equals(MqHomeItemService.STATUS_HIDE)){
			return Color.parseColor("#888888");
		}
		return context.getResources().getColor(R.color.black);
	}

	@Override
	public Integer getBadgeNum(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		// No badge by default; the forum type overrides this with a computed value.
		return null;
	}

	@Override
	public boolean hasShadow(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		return false;
	}

	@Override
	public void onItemClick(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
	}

}
