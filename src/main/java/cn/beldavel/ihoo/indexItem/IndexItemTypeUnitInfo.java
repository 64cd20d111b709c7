/*
 * Binds a unit's header card: logo, slogan, star rank, clerk and follower counts, address and a
 * follow button. Tapping the logo or the name bar opens the unit profile, and tapping the clerk
 * count opens the clerk list. The follow button toggles through addFavorite or removeFavorite,
 * which call MoUserFavoriteService asynchronously. On success they update the shared MqUnit's
 * favorited flag and favorite count, the follower text and the button background, then report that
 * the cached followed-unit list changed.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqUnit;

public class IndexItemTypeUnitInfo extends BaseIndexItemType {

	@Override
	public View getView(int position, View convertView, ViewGroup parent,final IndexItem indexItem,
			final Context context,final MqCustomUi mqCustomUi) {
		
		// Final so the click listeners and the service callbacks can capture the holder and update
		// the same card.
		final InfoHolder infoHolder;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.index_type_unit_info, parent);
			infoHolder = initLayout(convertView);
			convertView.setTag(infoHolder);
		} else {
			infoHolder = (InfoHolder) convertView.getTag();
		}
		
		if(infoHolder == null){
			return convertView;
		}
		
		final MqUnit unit = (MqUnit) indexItem.object;
		
		//设置logo
		if (StringUtils.stringIsNotEmpty(unit.logo)) {
			infoHolder.ivLogo.setVisibility(View.VISIBLE);
			ImageManager.loadImageS(unit.logo, infoHolder.ivLogo, ((IHooActivity) context).getWindowManager(), null, null);
		} else {
			
			// Without a logo, the default image is set so a reused view does not keep an older
			// logo.
			infoHolder.ivLogo.setImageResource(R.drawable.ic_unit_default_100);
			
		}
		
		
		// An empty slogan is replaced by a fixed text.
		String slogan = "";
		if (StringUtils.stringIsNotEmpty(unit.slogan)) {
			slogan = unit.slogan;
		} else {
			slogan = "欢迎您";
		}

		infoHolder.tvSlogan.setText(slogan);
		
		// 初始化评分等级，评分
		ImageView[] stars = {
			(ImageView) infoHolder.rlUnitRank.findViewById(R.id.ivStar1),
			(ImageView) infoHolder.rlUnitRank.findViewById(R.id.ivStar2),
			(ImageView) infoHolder.rlUnitRank.findViewById(R.id.ivStar3),
			(ImageView) infoHolder.rlUnitRank.findViewById(R.id.ivStar4),
			(ImageView) infoHolder.rlUnitRank.findViewById(R.id.ivStar5)
		};
		
		// Fills the five stars from unit.rank with the "s" style argument; the unit list row uses
		// the same helper with "m".
		CommonUIUtils.initStars(context, stars, unit.rank, "s");
		
		// 服务员数
		((TextView) infoHolder.rl1.findViewById(R.id.tvText1)).setText(unit.clerkCount==null?"0":unit.clerkCount.toString());
		
		// 关注数
		((TextView) infoHolder.rl4.findViewById(R.id.tvText4)).setText(unit.favorite==null?"0":unit.favorite.toString());
		
		
		// 是否关注
		infoHolder.btnFavorite.setBackgroundResource(unit.favorited ? R.drawable.btn_favorited_s: R.drawable.btn_favorite_s);
		
		// 初始化城市 商圈 地址
		infoHolder.tvUnitAddress.setText(CommonUIUtils.initUnitAddress(unit.address,unit.areaId));
		
		//logo点击事件
		infoHolder.ivLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The logo and the name bar both open the profile for mqCustomUi, without extra
				// arguments.
				DialogUtils.showUintProfile(context,mqCustomUi, null, null);
			}
		});
		
		//名称点击事件
		infoHolder.llCenterHeaderBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.showUintProfile(context,mqCustomUi, null, null);
			}
		});
		
		//服务员数点击事件
		infoHolder.rl1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens this unit's clerk list with a fixed title and the unit's id and name.
				DialogUtils.showClerkList(context, "客服", unit.getId(), unit.name, true, false, null, null);
			}
		});
		
		//是否关注点击事件
		infoHolder.btnFavorite.setOnClickListener(new View.OnClickListener() {
			
			// Following one's own unit is refused with a toast when the current user is the unit's
			// admin or the current clerk's unitId equals this unit's id. getCurrentUser must be
			// non-null at this point.
			@Override
			public void onClick(View v) {
				// 自家店不能关注
				if ((unit.adminUserId != null && MoUserService.getCurrentUser().getId().longValue() == unit.adminUserId.longValue()) || (MoUserService.getCurrentClerk() != null && MoUserService.getCurrentClerk().unitId.longValue() == unit.getId().longValue()) ) {
					ViewUtils.showToast("自家魅店不能关注！");
					return;
				}
				
				// The local favorited flag chooses the action, and each successful call flips it.
				if(unit.favorited){
					removeFavorite(context, mqCustomUi, unit,infoHolder);
				}else{
					addFavorite(context, mqCustomUi,unit,infoHolder);
				}
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Shows the loading indicator when the context is a BaseActivity, then adds a favorite of type
	 * 4 for mqCustomUi's unitId, not targetUnit's id. The callback hides the indicator before
	 * reading the result, so the indicator closes on success and on failure.
	 */
	private void addFavorite(final Context context, final MqCustomUi topicQuanUi, final MqUnit targetUnit, final InfoHolder viewHolder) {
		
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoading(R.string.system_loading);
		}

		MoUserFavoriteService.addFavorite(4, topicQuanUi.unitId,new QnServiceHandler<MoUserFavorite>() {
			@Override
			public void onComplete(QnServiceResult<MoUserFavorite> serviceResult) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).hideLoading();
				}

				// errCode equal to "" is treated as success. Any other code is left to the base
				// handler's onComplete.
				if (serviceResult.errCode.equals("")) {
					
					ViewUtils.showToast(R.string.unit_home_add_favorite_success);
					
					targetUnit.favorited = true;
					// Signals that the USER_FAV_UNIT_LIST cache changed. The count then rises by
					// one (null becomes 1, 9 becomes 10), and the follower text and button
					// background are updated on the captured holder.
					CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_UNIT_LIST);

					// 关注数增加一次
					targetUnit.favorite=targetUnit.favorite==null?1:targetUnit.favorite+1;
					
					((TextView) viewHolder.rl4.findViewById(R.id.tvText4)).setText(targetUnit.favorite.toString());
					viewHolder.btnFavorite.setBackgroundResource(R.drawable.btn_favorited_s);

				} else {
					super.onComplete(serviceResult);
				}
			}

		});
	}

	/** 取消关注店铺. */
	private void removeFavorite(final Context context, final MqCustomUi topicQuanUi,final MqUnit targetUnit, final InfoHolder viewHolder) {
		// Mirrors addFavorite, calling removeFavorite with the same type 4 and mqCustomUi's
		// unitId, and handles the indicator and errors the same way.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoading(R.string.system_loading);
		}

		MoUserFavoriteService.removeFavorite(4, topicQuanUi.unitId,new QnServiceHandler<MoUserFavorite>() {

			@Override
			public void onComplete(QnServiceResult<MoUserFavorite> serviceResult) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).hideLoading();
				}

				if (serviceResult.errCode.equals("")) {
					ViewUtils.showToast(R.string.unit_home_remove_favorite_success);

					// After the cache signal, the count drops by one (null becomes 0, 10 becomes
					// 9). favorited is cleared only after the text is updated.
					CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_UNIT_LIST);

					// 关注数减去一次
					targetUnit.favorite=targetUnit.favorite==null?0:targetUnit.favorite-1;
					((TextView) viewHolder.rl4.findViewById(R.id.tvText4)).setText(targetUnit.favorite.toString());
					targetUnit.favorited = false;
					viewHolder.btnFavorite.setBackgroundResource(R.drawable.btn_favorite_s);

				} else {
					super.onComplete(serviceResult);
				}
			}
		});

	}


	/**
	 * Looks up the card's views once. rl1 and rl4 are containers whose tvText1 and tvText4
	 * children are looked up again on each bind and in the follow callbacks.
	 */
	private InfoHolder initLayout(View convertView) {
		InfoHolder infoHolder = new InfoHolder();

		infoHolder.rlInfo = (RelativeLayout) convertView.findViewById(R.id.rlInfo);
		infoHolder.rlUnitRank = (RelativeLayout) convertView.findViewById(R.id.rlUnitRank);
		infoHolder.rl4 = (RelativeLayout) convertView.findViewById(R.id.rl4);
		infoHolder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
		infoHolder.rlUnitAddress = (RelativeLayout) convertView.findViewById(R.id.rlUnitAddress);
		
		infoHolder.tvSlogan = (TextView) convertView.findViewById(R.id.tvSlogan);
		infoHolder.tvUnitAddress = (TextView) convertView.findViewById(R. id.tvUnitAddress);
		
		infoHolder.ivLogo = (RoundImageView) convertView.findViewById(R.id.ivLogo);
		infoHolder.llCenterHeaderBar = (RelativeLayout) convertView.findViewById(R.id.llCenterHeaderBar);
		
		infoHolder.btnFavorite = (Button) convertView.findViewById(R.id.btnFavorite);
		
		return infoHolder;
	}


	/**
	 * Static view cache for the header card, stored as the view's tag.
	 */
	private static class InfoHolder {
		public RelativeLayout rlInfo;

		public RelativeLayout rlUnitRank;

		public RelativeLayout rl4;

		public RelativeLayout rl1;

		public RelativeLayout rlUnitAddress;

		public TextView tvSlogan;

		public TextView tvUnitAddress;

		public RoundImageView ivLogo;

		public RelativeLayout llCenterHeaderBar;

		public Button btnFavorite;

	}

}
