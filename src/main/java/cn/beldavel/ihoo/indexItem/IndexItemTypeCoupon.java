/*
 * Renders a coupon row from the MqCouponType in item.object. It shows the unit's name and address,
 * a validity text, the face value or free label, and the order-amount condition. The row view is
 * inflated once, with its text views cached in a CouponHolder tag, and a tap on the row calls
 * DialogUtils.showCouponDetail with the coupon id.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCouponTypeService;

public class IndexItemTypeCoupon extends BaseIndexItemType {

	@Override
	public View getView(int position, View view, ViewGroup parent,
			IndexItem item, final Context context,MqCustomUi mqCustomUi) {
		CouponHolder holder = null;

		if (view == null) {
			view = ViewUtils.buildView(R.layout.coupon_list_item, parent);
			holder = initLayout(view);
			view.setTag(holder);
		} else {
			holder = (CouponHolder) view.getTag();
		}

		if (holder == null) {
			return view;
		}

		final MqCouponType mqCouponType = (MqCouponType) item.object;
		// The coupon and its mqUnit are used without null checks, so both must be present.
		MqUnit mqUnit = mqCouponType.mqUnit;
		
		holder.tvAddress.setText(CommonUIUtils.initUnitAddress(mqUnit.address, mqUnit.areaId));
		holder.tvUnitName.setText(mqUnit.name);
		
		// A non-zero validityPeriod is taken as seconds and turned into milliseconds for the
		// countdown text; for example, 86400 becomes 86400000. The L suffix keeps the product in
		// long arithmetic. Otherwise the fixed start and end dates are shown as month and day.
		if(mqCouponType.validityPeriod != null && mqCouponType.validityPeriod != 0){
			holder.tvTime.setText("领取券后"+DateTimeUtils.getCountDownTime(mqCouponType.validityPeriod * 1000L)+"内有效");
		}else{
			String dateStr = DateTimeUtils.formatDateByPattern(mqCouponType.startTime,"M月d日") + " - " +
			DateTimeUtils.formatDateByPattern(mqCouponType.endTime,"M月d日") ;
			holder.tvTime.setText(dateStr);
		}
		
		// Free coupons show a fixed free label and a goods restriction instead of an amount. Other
		// types show the face value and let initAmountFaceText fill in the order-amount text.
		if(mqCouponType.type == MqCouponTypeService.TYPE_FREE){
			holder.tvFaceValue.setText("免费");
			holder.tvOrderAmount.setText("限指定商品");
			
		}else{
			holder.tvFaceValue.setText(StringUtils.initDouble(mqCouponType.faceValue));
			CommonUIUtils.initAmountFaceText(mqCouponType.orderAmount, holder.tvOrderAmount);
		}

		// The listener is set on every bind, so it captures the current coupon rather than one
		// from an earlier use of this view.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showCouponDetail(context,mqCouponType.getId(),null,null);
			}
		});

		return view;
	}

	private CouponHolder initLayout(View view) {
		CouponHolder holder = new CouponHolder();

		holder.tvFaceValue = (TextView) view.findViewById(R.id.tvFaceValue);
		holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		holder.tvUnitName = (TextView) view.findViewById(R.id.tvUnitName);

		holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
		holder.tvOrderAmount = (TextView) view.findViewById(R.id.tvOrderAmount);

		return holder;
	}

	private static class CouponHolder {

		public TextView tvFaceValue;

		public TextView tvAddress;

		public TextView tvUnitName;

		public TextView tvTime;

		public TextView tvOrderAmount;
	}

}
