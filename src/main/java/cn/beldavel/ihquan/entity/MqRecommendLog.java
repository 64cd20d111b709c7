/*
 * Records one referral: the referring user (userId) and the referred user (targetUserId), plus the
 * unit, clerk, goods item, coupon type, member type and device behind it. It also stores the IP,
 * platform, source channel and promo code. Only loginUri is marked persistent = false, so it
 * travels with the object but has no table column.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 推荐记录
 */
@Domain(name = "MqRecommendLog")
public class MqRecommendLog extends BaseDomain<MqRecommendLog> {
	/**
	 * Serialization version for this entity. Keep it unchanged unless compatibility with instances
	 * serialized earlier is meant to break.
	 */
	private static final long	serialVersionUID	= 1L;
	/**
	 * 拉新人的userId
	 */
	@Column(name = "userId")
	public Long					userId;

	/**
	 * 被拉人的userId
	 */
	@Column(name = "targetUserId")
	public Long					targetUserId;

	/**
	 * 爱上门单位
	 */
	@Column(name = "unitId")
	public Long					unitId;

	/**
	 * 技师ID
	 */
	@Column(name = "clerkId")
	public Long					clerkId;

	/**
	 * 商品ID
	 */
	@Column(name = "itemId")
	public Long					itemId;

	/**
	 * 商品编号
	 */
	@Column(name = "itemCode")
	public String				itemCode;

	/**
	 * 券类型ID
	 */
	@Column(name = "couponTypeId")
	public Long					couponTypeId;

	/**
	 * 会员类型ID
	 */
	@Column(name = "memberTypeId")
	public Long					memberTypeId;

	/**
	 * 设备信息ID
	 */
	@Column(name = "deviceInfoId")
	public Long					deviceInfoId;

	/**
	 * IP地址
	 */
	@Column(name = "ip")
	public String				ip;

	/**
	 * 平台
	 */
	@Column(name = "platform")
	public String				platform;

	/**
	 * 渠道（来源）
	 */
	@Column(name = "source")
	public Byte					source;

	/**
	 * 推广码
	 */
	@Column(name = "promoCode")
	public String				promoCode;

	/**
	 * 登录URI(非数据库属性)
	 */
	@Column(name = "loginUri", persistent = false)
	public String				loginUri;
}
