/*
 * Keeps references to a coupon row's child views. The adapter calls init once on a newly inflated
 * row, then reuses the same holder through the row's tag.
 */
package cn.beldavel.ihoo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.ihoo.R;

public class CouponListHolder {
	public TextView tvAddress;
	public TextView tvTime;
	public TextView tvFaceValue;
	public TextView tvUnitName;
	public TextView tvOrderAmount;
	public ImageView ivIsSelect;
	public RelativeLayout rlTitleAndIvShare;

	/**
	 * The view must come from a layout with these ids; a missing id leaves its field null.
	 * rlTitleAndIvShare is not looked up here.
	 */
	public void init(View convertView) {
		tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
		tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		tvFaceValue = (TextView) convertView.findViewById(R.id.tvFaceValue);
		tvUnitName = (TextView) convertView.findViewById(R.id.tvUnitName);
		tvOrderAmount = (TextView) convertView.findViewById(R.id.tvOrderAmount);
		ivIsSelect = (ImageView) convertView.findViewById(R.id.ivIsSelect);
	}
}
