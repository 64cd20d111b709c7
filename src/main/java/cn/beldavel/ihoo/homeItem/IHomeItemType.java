package cn.beldavel.ihoo.homeItem;

import android.content.Context;

import cn.beldavel.ihoo.view.RoundedImageView;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

/**
 * Home项目类型实现接口
 * 
 *
 */
public interface IHomeItemType
{
	/**
	 * 项目点击事件
	 * @param context
	 * @param mqCustomUi
	 * @param mqHomeItem
	 */
	public void onItemClick(Context context,MqCustomUi mqCustomUi,MqHomeItem mqHomeItem);
	
	/**
	 * 刷新ImageView
	 * @param context
	 * @param mqCustomUi
	 * @param mqHomeItem
	 * @param roundedImageView
	 */
	public void refreshIconImageView(Context context,MqCustomUi mqCustomUi,MqHomeItem mqHomeItem, RoundedImageView roundedImageView);
	
	/**
	 * 获取显示名字
	 * @param context
	 * @param mqCustomUi
	 * @param mqHomeItem
	 * @return
	 */
	public String getItemName(Context context,MqCustomUi mqCustomUi,MqHomeItem mqHomeItem);
	
	/**
	 * 获取显示图标
	 * @param context
	 * @param mqCustomUi
	 * @param mqHomeItem
	 * @return
	 */
	public String getItemIcon(Context context,MqCustomUi mqCustomUi,MqHomeItem mqHomeItem);
	
	/**
	 * 获取右上角数字显示不显示返回null
	 * @param context
	 * @param mqCustomUi
	 * @param mqHomeItem
	 * @return
	 */
	public Integer getBadgeNum(Context context,MqCustomUi mqCustomUi,MqHomeItem mqHomeItem);

	/**
	 * 获取Title颜色
	 * @param context
	 * @param mqCustomUi
	 * @param mqHomeItem
	 * @return
	 */
	public int getTextColor(Context context,MqCustomUi mqCustomUi,MqHomeItem mqHomeItem);

	/**
	 * 是否有阴影
	 * @param context
	 * @param mqCustomUi
	 * @param mqHomeItem
	 * @return
	 */
	public boolean hasShadow(Context context,MqCustomUi mqCustomUi,MqHomeItem mqHomeItem);
}
