/*
 * Binds one feed row for a unit: it reuses or inflates the row, caches views in a UnitHolder tag,
 * then shows the name, address, three counts, logo, verified badge, separator and a five-star
 * rank. Tapping the row opens the unit home. The context from each getView call is kept in a
 * field, so initRank can hand it to the star helper.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

public class IndexItemTypeUnit extends BaseIndexItemType {

	/**
	 * Overwritten on every getView call. initRank reads it, so initRank must run after that
	 * assignment.
	 */
	private Context context;
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem indexItem, Context context,final MqCustomUi mqCustomUi) {
		this.context = context;
		
		UnitHolder unitHolder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_list_item, parent);
			unitHolder = initLayout(convertView);
			// Padding is cleared only when the row is first inflated; recycled rows keep what they
			// have.
			convertView.setPadding(0, 0, 0, 0);
			convertView.setTag(unitHolder);
		} else {
			unitHolder = (UnitHolder) convertView.getTag();
		}

		if(unitHolder == null){
			return convertView;
		}
		
		final MqUnit unit = (MqUnit) indexItem.object;
		
		Log.e("unitName:"+unit.name);
		unitHolder.tvName.setText(unit.name);
		unitHolder.tvIntro.setText(CommonUIUtils.initUnitAddress(unit.address,unit.areaId));
		
		// A null count shows "0" instead of failing on toString.
		unitHolder.tvUnitCollectedCount.setText(unit.favorite!=null?unit.favorite.toString():"0");
		unitHolder.tvUnitVisitorCount.setText(unit.viewAll!=null?unit.viewAll.toString():"0");
		unitHolder.tvUnitShareCount.setText(unit.shareCount!=null?unit.shareCount.toString():"0");
		
		//设置logo
		if (StringUtils.stringIsNotEmpty(unit.logo)) {
			ImageManager.loadImageS(unit.logo,unitHolder.ivLogo,((IHooActivity) context).getWindowManager(), null, null);

		} else {
			// The default logo is set explicitly so a recycled row does not keep the previous
			// unit's logo.
			unitHolder.ivLogo.setImageResource(R.drawable.ic_unit_default_100);
		}
		
		// level is compared with equals, so it must be non-null. Only LEVEL_RESERVE shows the
		// verified badge.
		if (unit.level.equals(MqUnitService.LEVEL_RESERVE)) {
			unitHolder.ivVerified.setVisibility(View.VISIBLE);
		} else {
			unitHolder.ivVerified.setVisibility(View.GONE);
		}
		
		//跳转到一家店
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// unit is captured as final, so each listener opens the home of the unit bound
				// when it was set, by its id as a long.
				DialogUtils.showUnitHome(context,unit.getId().longValue());
			}
		});
		
		// showLine on the item decides whether this row's separator is shown, and both branches
		// set it because rows are recycled.
		if(indexItem.showLine){
			unitHolder.tvLine.setVisibility(View.VISIBLE);
		}else{
			unitHolder.tvLine.setVisibility(View.GONE);
		}
		
		initRank(unitHolder, unit.rank);
		
		return convertView;
	}
	
	/**
	 * Shows the rank area and removes any click listener on it. It then collects the five star
	 * views in order and lets CommonUIUtils.initStars fill them from rank, passing the "m" style
	 * argument.
	 */
	private void initRank(UnitHolder unitHolder,Integer rank) {
		
		unitHolder.rlRank.setVisibility(View.VISIBLE);
		
		unitHolder.rlRank.setOnClickListener(null);
		
		// 五个stars
		ImageView[] stars = {
			 (ImageView) unitHolder.rlRank.findViewById(R.id.ivStar1),
			 (ImageView) unitHolder.rlRank.findViewById(R.id.ivStar2),
			 (ImageView) unitHolder.rlRank.findViewById(R.id.ivStar3),
			 (ImageView) unitHolder.rlRank.findViewById(R.id.ivStar4),
			 (ImageView) unitHolder.rlRank.findViewById(R.id.ivStar5)
		};
		
		CommonUIUtils.initStars(context, stars, rank, "m");
	}
	
	private UnitHolder initLayout(View convertView) {
		UnitHolder unitHolder = new UnitHolder();

		unitHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		unitHolder.tvIntro = (TextView) convertView.findViewById(R.id.tvIntro);
		unitHolder.tvUnitCollectedCount = (TextView) convertView
				.findViewById(R.id.tvUnitCollectedCount);
		unitHolder.tvUnitVisitorCount = (TextView) convertView
				.findViewById(R.id.tvUnitVisitorCount);
		unitHolder.tvUnitShareCount = (TextView) convertView
				.findViewById(R.id.tvUnitShareCount);
		unitHolder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
		unitHolder.ivVerified = (ImageView) convertView
				.findViewById(R.id.ivVerified);
		
		unitHolder.tvLine = (TextView) convertView.findViewById(R.id.tvLine);
		unitHolder.rlRank = (RelativeLayout) convertView
				.findViewById(R.id.rlRank);

		return unitHolder;
	}

	/**
	 * View cache for one unit row, stored as the row view's tag.
	 */
	private class UnitHolder {
		public TextView tvName;
		public TextView tvIntro;
		public TextView tvUnitCollectedCount;
		public TextView tvUnitVisitorCount;
		public TextView tvUnitShareCount;
		public ImageView ivLogo;
		public ImageView ivVerified;
		public TextView tvLine;
		public RelativeLayout rlRank;
	}

}
