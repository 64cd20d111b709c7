/*
 * Data record of a coupon condition: name, detail, a related object id with related info text, and
 * a type byte.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

@Domain(name = "MqCouponCondition")
public class MqCouponCondition extends BaseDomain<MqCouponCondition> {
	/**
	 * Declared public here, while most records in this package keep it private.
	 */
	public static final long serialVersionUID = 1L;
	@Column(name = "name")
	public String name;
	@Column(name = "detail")
	public String detail;
	@Column(name = "relateObjId")
	public Long relateObjId;
	@Column(name = "relateInfo")
	public String relateInfo;
	@Column(name = "type")
	public Byte type;

}
