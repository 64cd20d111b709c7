/*
 * Binds a list of coupon types to rows inflated from coupon_list_item, storing a CouponListHolder
 * as each new row's tag for reuse. For each row it fills the unit name and address, a validity
 * text and either the free labels or the face value and order amount. It then passes the holder to
 * an optional InitLayout callback. Each row stores its coupon type under R.id.tag_object and gets
 * the shared click listener, so that listener reads the clicked item from the view.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCouponTypeService;

import java.util.List;

public class CouponTypeListAdapter extends BaseAdapter{
	private Context context;
	private View.OnClickListener listener;
	private List<MqCouponType> couponTypeList;
	private InitLayout layout;
	/**
	 * When true, a coupon type without a unit is shown with the current user's clerk unit instead.
	 */
	private boolean isMyUnit;
	
	public CouponTypeListAdapter(Context context, List<MqCouponType> couponTypeList, View.OnClickListener listener) {
		this.context = context;
		this.couponTypeList = couponTypeList;
		this.listener = listener;
	}
	
	public CouponTypeListAdapter(Context context, List<MqCouponType> couponTypeList, View.OnClickListener listener, InitLayout layout) {
		this.context = context;
		this.couponTypeList = couponTypeList;
		this.listener = listener;
		this.layout = layout;
	}

	public CouponTypeListAdapter(Context context, List<MqCouponType> couponTypeList, View.OnClickListener listener, InitLayout layout, boolean isMyUnit) {
		this.context = context;
		this.couponTypeList = couponTypeList;
		this.listener = listener;
		this.layout = layout;
		this.isMyUnit = isMyUnit;
	}
	
	@Override
	public int getCount() {
		return couponTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponListHolder holder = null;
		
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.coupon_list_item, context, parent);
			holder = new CouponListHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponListHolder) convertView.getTag();
		}
		
		// The holder is null only when a recycled view carries no tag; such a row is returned
		// without binding.
		if (holder == null) {
			return convertView;
		} else {
			MqCouponType couponType = couponTypeList.get(position);
			
			MqUnit mqUnit = couponType.mqUnit;
			if (mqUnit == null && isMyUnit) {
				// Dereferences the current user's clerk and its unit, so this path needs a current
				// user who has a clerk.
				mqUnit = MoUserService.getCurrentUser().mqClerk.mqUnit;
			}
			if (mqUnit != null) {
				holder.tvAddress.setText(CommonUIUtils.initUnitAddress(mqUnit.address, mqUnit.areaId));
				holder.tvUnitName.setText(mqUnit.name);
				holder.tvUnitName.setVisibility(View.VISIBLE);
			} else {
				// Fields are cleared explicitly because a recycled row may still show the previous
				// item's unit.
				holder.tvAddress.setText("");
				holder.tvUnitName.setText("");
				holder.tvUnitName.setVisibility(View.GONE);
			}
			
			// validityPeriod is treated as seconds and multiplied by 1000L to get milliseconds for
			// the countdown. For example, 3600 becomes 3,600,000 ms, and the long literal keeps
			// the product out of int range. Null or zero falls through to the date text.
			if (couponType.validityPeriod != null && couponType.validityPeriod != 0) {
				holder.tvTime.setText("领取券后" + DateTimeUtils.getCountDownTime(couponType.validityPeriod * 1000L) + "内有效");
			} else {
				// Compares year, month and day through the Date getters, ignoring time of day. A
				// one-day coupon shows a single date. startTime and endTime must both be non-null
				// on this path.
				if (couponType.startTime.getYear() == couponType.endTime.getYear() &&
						couponType.startTime.getMonth() == couponType.endTime.getMonth() &&
						couponType.startTime.getDate() == couponType.endTime.getDate()) {
					holder.tvTime.setText(DateTimeUtils.formatDateByPattern(couponType.startTime, "M月d日"));
				} else {
					// The formatted end date is built into the start date's pattern as text, so
					// one call produces the whole start-to-end range.
					holder.tvTime.setText(DateTimeUtils.formatDateByPattern(couponType.startTime, "M月d日-" + 
							DateTimeUtils.formatDateByPattern(couponType.endTime, "M月d日")));
				}
			}
			// Free coupons show fixed labels in place of the face value and minimum order amount.
			if (couponType.type == MqCouponTypeService.TYPE_FREE) {
				holder.tvFaceValue.setText("免费");
				holder.tvOrderAmount.setText("限指定商品");
			} else {
				holder.tvFaceValue.setText(StringUtils.initDouble(couponType.faceValue));
				CommonUIUtils.initAmountFaceText(couponType.orderAmount, holder.tvOrderAmount);
			}
			
			// Runs after all default binding, so the callback can override any field of the
			// holder.
			if (layout != null) {
				layout.getLayout(holder);
			}
			
			// A separate tag key is used so the holder stored under the default tag stays in
			// place.
			convertView.setTag(R.id.tag_object, couponType);
			convertView.setOnClickListener(listener);
		}
		
		return convertView;
	}
	
	/**
	 * Per-row hook that receives each fully bound holder for extra layout changes.
	 */
	public static interface InitLayout {
		public void getLayout(CouponListHolder holder);
	}

}
