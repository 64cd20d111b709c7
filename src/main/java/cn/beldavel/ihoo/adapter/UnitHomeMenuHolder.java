/*
 * Caches the child views of one home-menu row so they are looked up once per inflated view.
 */
package cn.beldavel.ihoo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.RoundedImageView;

public class UnitHomeMenuHolder {
	public RoundedImageView ivPic;
	public TextView tvName;
	public RelativeLayout rlNumHint;
	public TextView tvNumHint;
	public ImageView ivShadow;
	public TextView tvBadge;
	public ImageView ivCShadow;
	public ImageView ivSShadow;
	public ImageView ivHide;
	public ImageView ivEdit;
	public ImageView ivRedPoint;
	
	/**
	 * Looks up every field from the given row. UnitHomeMenuAdapter reads ivPic, tvName, rlNumHint,
	 * tvNumHint and ivShadow; any field whose id is absent from the layout stays null.
	 */
	public void init(View v){
		ivPic = (RoundedImageView)v.findViewById(R.id.ivPic);
		tvName = (TextView)v.findViewById(R.id.tvName);
		rlNumHint = (RelativeLayout)v.findViewById(R.id.rlNumHint);
		tvNumHint= (TextView)v.findViewById(R.id.tvNumHint);
		ivShadow = (ImageView)v.findViewById(R.id.ivShadow);
		tvBadge= (TextView)v.findViewById(R.id.tvBadge);
		ivCShadow= (ImageView)v.findViewById(R.id.ivCShadow);
		ivSShadow= (ImageView)v.findViewById(R.id.ivSShadow);
		ivHide= (ImageView)v.findViewById(R.id.ivHide);
		ivEdit= (ImageView)v.findViewById(R.id.ivEdit);
		ivRedPoint= (ImageView)v.findViewById(R.id.ivRedPoint);
	}
	
}
