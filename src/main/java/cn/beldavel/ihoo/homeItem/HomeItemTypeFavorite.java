/*
 * Favorite home item: a click asks the favorites service to add the current unit and toasts
 * whether it was newly added or already saved. The icon is fixed to the favorite drawable, so
 * picInfo is never used.
 */
package cn.beldavel.ihoo.homeItem;

import android.content.Context;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

public class HomeItemTypeFavorite extends BaseHomeItemType {

	public HomeItemTypeFavorite(){
		this.defaultName = "收藏";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_favorite_90);          //默认项目图标
	}

	@Override
	public String getItemIcon(Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		// Ignores both picInfo and defaultIco, so refreshIconImageView always draws
		// btn_favorite_90.
		return "res://"+Integer.toString(R.drawable.btn_favorite_90);
	}
	
	@Override
	public void onItemClick(final Context context, MqCustomUi uiData,final MqHomeItem homeItem) {
		super.onItemClick(context, uiData, homeItem);
		
		if(context instanceof BaseActivity)
			((BaseActivity) context).showLoading(R.string.system_waiting);
		
		MoUserFavoriteService.addFavorite(4, uiData.unitId, new QnServiceHandler<MoUserFavorite>(){
			public void onComplete(QnServiceResult<MoUserFavorite> result) {
				if(context instanceof BaseActivity)
					((BaseActivity) context).hideLoading();
				if (result.errCode.equals("")) {
					// On success, a returned entity means the favorite was created; a null entity
					// is reported as a duplicate.
					if(result.entity != null){
						ViewUtils.showToast(R.string.unit_home_add_favorite_success);
					}
					else{
						ViewUtils.showToast(R.string.unit_home_add_favorite_duplicate);
					}
				}
				else{
					// Errors are passed to the base handler's onComplete after the loading
					// indicator is hidden.
					super.onComplete(result);
				}
			}
		});
	}
}
