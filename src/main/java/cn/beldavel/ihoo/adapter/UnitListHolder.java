/*
 * Caches the child views of one shop row in the unit list, so UnitListAdapter can rebind a
 * recycled row without repeating the lookups.
 */
package cn.beldavel.ihoo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.ihoo.R;

public class UnitListHolder{
	public TextView tvName;//店铺名称
	public TextView tvIntro;
	public ImageView ivLogo;//店铺图标
	public ImageView ivRedDot;
	public ImageView ivVerified;
	public LinearLayout llDistance;//距离
	public TextView tvTip;
	public TextView tvDistance;
	public TextView tvUnitCollectedCount;
	public TextView tvUnitVisitorCount;
	public TextView tvUnitShareCount;
	/**
	 * Holds the star views ivStar1 to ivStar5, which UnitListAdapter looks up from it on each
	 * bind.
	 */
	public RelativeLayout rlRank;

	/**
	 * Call once on a newly inflated row. llDistance and tvDistance are not looked up here and stay
	 * null.
	 */
	public void init(View v)
	{
		tvName = (TextView)v.findViewById(R.id.tvName);
		tvIntro = (TextView)v.findViewById(R.id.tvIntro);
		ivLogo = (ImageView)v.findViewById(R.id.ivLogo);
		ivRedDot = (ImageView)v.findViewById(R.id.ivRedDot);
		ivVerified = (ImageView)v.findViewById(R.id.ivVerified);
		tvTip = (TextView)v.findViewById(R.id.tvTip);
		tvUnitCollectedCount = (TextView)v.findViewById(R.id.tvUnitCollectedCount);
		tvUnitVisitorCount = (TextView)v.findViewById(R.id.tvUnitVisitorCount);
		tvUnitShareCount = (TextView)v.findViewById(R.id.tvUnitShareCount);
		rlRank = (RelativeLayout)v.findViewById(R.id.rlRank);
	}
}
