/*
 * Holds an order placed by a user with a unit. Columns cover status bytes for the order, payment,
 * user and rating, and amounts and balances as Double. They also hold platform, unit and user
 * notes, timestamps for booking, confirmation, completion, creation and delivery, and delivery
 * details. Fields flagged persistent = false attach the goods list, unit, user, clerk, rebates,
 * addresses, pay signature, activity, group, rank, groupon team and status objects. The banner
 * comments group them by the kind of order they extend.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserAddress;

import java.util.Date;
import java.util.List;

/**
 * 订单
 */
@Domain(name = "MqOrder")
public class MqOrder extends BaseDomain<MqOrder> {

	private static final long serialVersionUID = 1L;

	/**
	 * status, payStatus, userStatus and rankStatus are separate Byte columns, and none is computed
	 * from another in this class.
	 */
	@Column(name = "status")
	public Byte status;

	@Column(name = "userId")
	public Long userId;

	@Column(name = "unitId")
	public Long unitId;

	/**
	 * amount and oriAmount are independent Double columns; nothing here computes one from the
	 * other or from the goods list.
	 */
	@Column(name = "amount")
	public Double amount;

	@Column(name = "oriAmount")
	public Double oriAmount;

	@Column(name = "payInfo")
	public String payInfo;

	@Column(name = "orderNo")
	public String orderNo;

	@Column(name = "bookTime")
	public Date bookTime;

	@Column(name = "confirmTime")
	public Date confirmTime;

	@Column(name = "completeTime")
	public Date completeTime;

	@Column(name = "type")
	public Byte type;

	@Column(name = "deliveryType")
	public Byte deliveryType;

	@Column(name = "tel")
	public String tel;

	@Column(name = "clerkId")
	public Long clerkId;

	@Column(name = "pfNote")
	public String pfNote;

	@Column(name = "unitNote")
	public String unitNote;

	@Column(name = "userNote")
	public String userNote;

	/**
	 * Integer bit field; unlike MqGoods, this class has no helper to test its bits.
	 */
	@Column(name = "bp")
	public Integer bp;

	@Column(name = "payStatus")
	public Byte payStatus;

	@Column(name = "payType")
	public Byte payType;

	@Column(name = "commission")
	public Double commission;

	@Column(name = "settleAmount")
	public Double settleAmount;

	/**
	 * activityOrderId is the id column and mqActivityOrder below is the attached object; nothing
	 * here keeps the two in step.
	 */
	@Column(name = "activityOrderId")
	public Long activityOrderId;

	@Column(name = "address")
	public String address;
	
	@Column(name = "timeRangeInfo")
	public String timeRangeInfo;
	
	@Column(name = "unitGroupAmount")
	public Double unitGroupAmount;
	
	@Column(name = "groupId")
	public Long groupId;
	
	@Column(name = "userAccountBalance")
	public Double userAccountBalance;
	
	@Column(name = "groupAmount")
	public Double groupAmount;
	
	@Column(name = "goodsGroupAmount")
	public Double goodsGroupAmount;
	
	@Column(name = "qrCode")
	public String qrCode;
	
	@Column(name = "userStatus")
	public Byte userStatus;
	
	@Column(name = "rankStatus")
	public Byte rankStatus;
	
	@Column(name = "createTime")
	public Date createTime;
	
	@Column(name = "deliveryTime")
	public Date deliveryTime;
	
	/** ////////////////////////店铺订单时的扩展属性//////////////////////////////// */
	@Column(name = "hint")
	public String hint;
	
	/**
	 * Unlike the other attached objects in this class, mqCoupon carries no persistent = false
	 * flag.
	 */
	@Column(name = "mqCoupon")
	public MqCoupon mqCoupon;

	@Column(name = "mqGoodsList", persistent = false)
	public List<MqGoods> mqGoodsList;

	@Column(name = "mqUnit", persistent = false)
	public MqUnit mqUnit;
	
	@Column(name = "unitName", persistent = false)
	public String unitName;
	
	@Column(name = "moUser", persistent = false)
	public MoUser moUser;

	@Column(name = "mqClerk", persistent = false)
	public MqClerk mqClerk;
	
	@Column(name = "mqOrderRebateList", persistent = false)
	public List<MqOrderRebate> mqOrderRebateList;
	
	@Column(name = "moUserAddressList", persistent = false)
	public List<MoUserAddress> moUserAddressList;
	
	@Column(name = "paySignString", persistent = false)
	public String paySignString;
	
	@Column(name = "mqActivity", persistent = false)
	public MqActivity mqActivity;
	
	@Column(name = "mqActivityOrder", persistent = false)
	public MqActivityOrder mqActivityOrder;

	/** ////////////////////////团购订单时的扩展属性//////////////////////////////// */
	@Column(name = "mqGroup", persistent = false)
	public MqGroup mqGroup;
	
	@Column(name = "mqRank", persistent = false)
	public MqRank mqRank;

	/** ////////////////////////团购单时的扩展属性//////////////////////////////// */
	@Column(name = "mqGrouponTeam", persistent = false)
	public MqGrouponTeam mqGrouponTeam;

	@Column(name = "moStatus", persistent = false)
	public MoStatus moStatus;

}
