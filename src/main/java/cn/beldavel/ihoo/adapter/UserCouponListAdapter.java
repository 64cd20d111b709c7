/*
 * Binds a list of MqCoupon into coupon rows showing the unit's name and address, the validity
 * dates, the value or a free label, and a selected mark. Every row shares one externally supplied
 * click listener, which can read the bound coupon from the row's tag_object tag.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqCoupon;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.entity.MqUnit;

import java.util.List;

public class UserCouponListAdapter extends BaseAdapter {
	private Context context;
	private List<MqCoupon> couponList;
	private View.OnClickListener listener;
	
	public UserCouponListAdapter(Context context, List<MqCoupon> couponList, View.OnClickListener listener) {
		this.context = context;
		this.couponList = couponList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponListHolder holder;
		if(convertView == null){
			convertView = ViewUtils.buildView(R.layout.coupon_list_item, parent);
			holder = new CouponListHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponListHolder) convertView.getTag();
		}
		
		if(holder == null){
			return convertView;
		}
		
		// mqCouponType is dereferenced with no null check, but the unit may be null; in that case
		// the fields cleared just below stay blank.
		MqCoupon coupon = couponList.get(position);
		MqCouponType type = coupon.mqCouponType;
		MqUnit unit = type.mqUnit;
		// Both fields are cleared first so a recycled row never keeps the previous coupon's unit
		// text.
		holder.tvAddress.setText("");
		holder.tvUnitName.setText("");
		if(unit != null){
			holder.tvAddress.setText(CommonUIUtils.initUnitAddress(unit.address, unit.areaId));
			holder.tvUnitName.setText(unit.name);		
		}
		
		
		// A same-day coupon shows one date, such as "3月5日". Otherwise the end date is formatted
		// first and built into the start date's pattern, giving something like "3月5日-3月9日".
		if(coupon.startTime.getYear() == coupon.endTime.getYear()
				&& coupon.startTime.getMonth() == coupon.endTime.getMonth()
				&& coupon.startTime.getDate() == coupon.endTime.getDate()) {
			holder.tvTime.setText(DateTimeUtils.formatDateByPattern(
					coupon.startTime, "M月d日"));
		} else {
			holder.tvTime.setText(DateTimeUtils.formatDateByPattern(
					coupon.startTime, "M月d日-"
							+ DateTimeUtils.formatDateByPattern(
									coupon.endTime, "M月d日")));
		}
		
		// Type 3 is a free coupon limited to specific goods
		if(type.type.byteValue() == 3){
			holder.tvFaceValue.setText("免费");
			holder.tvOrderAmount.setText("限指定商品");

		} else {
			holder.tvFaceValue.setText(StringUtils.initDouble(type.faceValue));
			CommonUIUtils.initAmountFaceText(type.orderAmount, holder.tvOrderAmount);
		}
		// The mark is hidden on every bind and shown only when isSelected is set, so recycled rows
		// do not keep a stale mark.
		holder.ivIsSelect.setVisibility(View.GONE);

		if(coupon.isSelected){
			holder.ivIsSelect.setVisibility(View.VISIBLE);
		}
		
		// The tag is refreshed on each bind so the shared listener always gets the coupon
		// currently shown in the row.
		convertView.setTag(R.id.tag_object, coupon);
		convertView.setOnClickListener(listener);
		
		return convertView;
	}
}
