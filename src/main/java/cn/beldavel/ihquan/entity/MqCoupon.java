/*
 * Data record of one coupon held by a user: its coupon type, unit and clerk ids, start, end and
 * creation times, and a status byte.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

@Domain(name = "MqCoupon")
public class MqCoupon extends BaseDomain<MqCoupon> {
	private static final long serialVersionUID = 1L;
	@Column(name = "couponTypeId")
	public Long couponTypeId;

	@Column(name = "unitId")
	public Long unitId;

	@Column(name = "clerkId")
	public Long clerkId;

	@Column(name = "userId")
	public Long userId;

	@Column(name = "mqCouponType", persistent = false)
	public MqCouponType mqCouponType;

	@Column(name = "startTime")
	public Date startTime;

	@Column(name = "endTime")
	public Date endTime;

	@Column(name = "createTime")
	public Date createTime;

	@Column(name = "status")
	public Byte status;
	/**
	 * Starts false and carries persistent = false, like the nested mqCouponType.
	 */
	@Column(name = "isSelected", persistent = false)
	public Boolean isSelected = false;
}
