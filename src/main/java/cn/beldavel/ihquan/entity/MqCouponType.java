/*
 * Data record of a coupon type defined by a unit: condition and unit ids, names, money amounts,
 * limits, validity, schedule, status and usage counters, with the unit and condition objects
 * nested.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

@Domain(name = "MqCouponType")
public class MqCouponType extends BaseDomain<MqCouponType> {
	public static final long serialVersionUID = 1L;

	@Column(name = "conditionId")
	public Long conditionId;

	@Column(name = "type")
	public Byte type;
	
	@Column(name = "unitId")
	public Long unitId;

	@Column(name = "name")
	public String name;

	@Column(name = "detail")
	public String detail;

	@Column(name = "unitName")
	public String unitName;

	@Column(name = "unitNameAbbr")
	public String unitNameAbbr;

	/**
	 * faceValue and orderAmount are Doubles, while limitAmount and validityPeriod are Integers.
	 */
	@Column(name = "faceValue")
	public Double faceValue;

	@Column(name = "orderAmount")
	public Double orderAmount;

	@Column(name = "limitAmount")
	public Integer limitAmount;

	@Column(name = "provideType")
	public Byte provideType;

	@Column(name = "haveOne")
	public Boolean haveOne;

	@Column(name = "validityPeriod")
	public Integer validityPeriod;

	/**
	 * A Byte here, so sn spans -128 to 127, while MqCategory and MqActivityComment use Integer.
	 */
	@Column(name = "sn")
	public Byte sn;

	@Column(name = "startTime")
	public Date startTime;

	@Column(name = "endTime")
	public Date endTime;

	@Column(name = "status")
	public Byte status;

	@Column(name = "offerCount")
	public Integer offerCount;

	@Column(name = "usedCount")
	public Integer usedCount;

	@Column(name = "expriedCount")
	public Integer expriedCount;

	/**
	 * Both nested objects carry persistent = false beside their unitId and conditionId columns.
	 */
	@Column(name = "mqUnit", persistent = false)
	public MqUnit mqUnit;

	@Column(name = "mqCouponCondition", persistent = false)
	public MqCouponCondition mqCouponCondition;

}
