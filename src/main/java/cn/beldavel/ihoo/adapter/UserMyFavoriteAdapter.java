/*
 * Lists a user's favorite units. Each row shows the unit's name, address, logo, collected, visitor
 * and share counts and a star rating. A tap opens the unit home, and a long press offers to remove
 * the favorite. The adapter itself is the click and long-click listener for every row, and finds
 * the row's MoUserFavorite through the R.id.tag_object tag that getView refreshes on each bind.
 * Removal goes through MoUserFavoriteService and, on success, edits the same list object passed to
 * the constructor. The context must be an IHooActivity, since the loading and image calls cast it.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UserFavUnitListActivity;
import cn.beldavel.ihoo.activity.UserMyLogActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.List;

public class UserMyFavoriteAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	final private Context context;
	final private List<MoUserFavorite> list;

	public UserMyFavoriteAdapter(Context c, List<MoUserFavorite> list) {
		this.list = list;
		this.context = c;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitListHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_list_item);

			holder = new UnitListHolder();
			holder.init(convertView);

			// Listeners are attached only when a row is first built. Recycled rows keep them, and
			// the data for the current position reaches them through the tags set further down.
			convertView.setTag(holder);
			/** 设置点击事件 */
			convertView.setOnClickListener(this);
			convertView.setOnLongClickListener(this);
		} else {
			holder = (UnitListHolder) convertView.getTag();
		}
		// A recycled view without a holder in its tag is returned as is.
		if (holder == null) {
			return convertView;
		}

		final MoUserFavorite favorite = list.get(position);
		// favorite.mqUnit and unit.level are dereferenced without null checks, so each favorite
		// needs a unit with a level.
		final MqUnit unit = favorite.mqUnit;

		// These tags are rewritten on every bind, so a recycled row's listeners always see the
		// favorite now shown in it.
		convertView.setTag(R.id.tag_object, favorite);
		convertView.setTag(R.id.tag_name, unit.name);

		/** 设置单位名称 */
		holder.tvName.setText(unit.name);

		/** 设置单位地址 */
		holder.tvIntro.setText(CommonUIUtils.initUnitAddress(unit.address, unit.areaId));

		/** 设置单位logo */
		if (StringUtils.stringIsNotEmpty(unit.logo)) {
			ImageManager.loadImageS(unit.logo, holder.ivLogo, ((IHooActivity) context).getWindowManager(), null, null);
		} else {
			// A unit without a logo gets the default drawable, which also replaces any image left
			// from a recycled row.
			holder.ivLogo.setImageResource(R.drawable.ic_unit_default_100);
		}

		if (unit.level.equals(MqUnitService.LEVEL_RESERVE)) {
			holder.ivVerified.setVisibility(View.VISIBLE);
		} else {
			holder.ivVerified.setVisibility(View.GONE);
		}
		holder.ivVerified.setVisibility(View.GONE);
		/** 设置 单位收藏量 */
		holder.tvUnitCollectedCount.setText((unit.favorite != null ? unit.favorite.toString() : "0"));

		/** 设置 单位访客量 */
		holder.tvUnitVisitorCount.setText((unit.viewAll != null ? unit.viewAll.toString() : "0"));

		/** 设置 单位分享量 */
		holder.tvUnitShareCount.setText((unit.shareCount != null ? unit.shareCount.toString() : "0"));

		/** 设置 单位评分 */
		initRank(holder, unit.rank);

		return convertView;
	}

	//@formatter:off
	/**
	 * 整理单位评分
	 * @param holder
	 * @param rank
	 */
	//@formatter:on
	private void initRank(UnitListHolder holder, Integer rank) {
		// A missing or zero rank is shown as 60 before CommonUIUtils.initStars turns it into star
		// images.
		if (rank == null || rank == 0) {
			rank = 60;
		}

		holder.rlRank.setVisibility(View.VISIBLE);
		holder.rlRank.setOnClickListener(null);
		// 初始化评星
		ImageView[] ivStars = new ImageView[5];
		// The five star views are looked up inside rlRank on every bind, in the order ivStar1 to
		// ivStar5, which is the index order initStars receives.
		ivStars[0] = (ImageView) holder.rlRank.findViewById(R.id.ivStar1);
		ivStars[1] = (ImageView) holder.rlRank.findViewById(R.id.ivStar2);
		ivStars[2] = (ImageView) holder.rlRank.findViewById(R.id.ivStar3);
		ivStars[3] = (ImageView) holder.rlRank.findViewById(R.id.ivStar4);
		ivStars[4] = (ImageView) holder.rlRank.findViewById(R.id.ivStar5);
		// 初始化评星
		CommonUIUtils.initStars(context, ivStars, rank, "m");
	}

	@Override
	public void onClick(View v) {
		final MoUserFavorite favorite = (MoUserFavorite) v.getTag(R.id.tag_object);
		// Opens the unit home for the favorite's objectId.
		DialogUtils.showUnitHome(context, favorite.objectId);
	}

	@Override
	public boolean onLongClick(View v) {
		final MoUserFavorite favorite = (MoUserFavorite) v.getTag(R.id.tag_object);
		// The dialog offers a single item, and choosing it removes this favorite.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("选择").setItems(new String[] { context.getResources().getString(R.string.dialog_select_cancel_favorite) }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeFavorite(favorite);
			}
		}).show();
		// A touch outside the dialog dismisses it without removing anything.
		dialog.setCanceledOnTouchOutside(true);
		// Returning true consumes the long press, so the row's ordinary click does not fire as
		// well.
		return true;
	}

	private void removeFavorite(final MoUserFavorite favorite) {
		((IHooActivity) context).showLoading(R.string.system_waiting);
		// The loading indicator shown before the call is hidden in onComplete, whatever the
		// result.
		MoUserFavoriteService.removeFavorite(favorite.type, favorite.objectId, new QnServiceHandler<MoUserFavorite>() {
			@Override
			public void onComplete(QnServiceResult<MoUserFavorite> result) {
				((IHooActivity) context).hideLoading();
				// On success the UNIT_HOME cache is marked changed and the favorite is removed
				// from the list. If nothing is left, the empty hint is shown, and
				// notifyDataSetChanged then redraws the rows. Any other result goes to the base
				// handler's onComplete.
				if (result.errCode.equals("")) {
					ViewUtils.showToast("已取消关注");
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_HOME);
					list.remove(favorite);
					if (list.isEmpty()) {
						showHint();
					}
					notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * 当前长按取消关注后，如果list为空则显示提示文案
	 */
	private void showHint() {

		// The hint is shown only when the host is a UserMyLogActivity, by making its noListHint
		// visible.
		if (!(context instanceof UserFavUnitListActivity) && context instanceof UserMyLogActivity) {
			((UserMyLogActivity) context).noListHint.setVisibility(View.VISIBLE);
		}
	}
}
