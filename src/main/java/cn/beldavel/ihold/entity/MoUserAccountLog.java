/*
 * Records one account transaction with its type code, linked object id, amount, the balance and
 * frozen amount stored with it, a reason code and hint, and request context such as ip and info.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

/**
 * 用户账户日志
 */
@Domain(name = "MoUserAccountLog")
public class MoUserAccountLog extends BaseDomain<MoUserAccountLog> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;
	
	/**
	 * The codes in the field comment skip 7, and nothing in this class rejects other values, since
	 * the field accepts any Byte.
	 */
	@Column(name = "type")
	public Byte type; // 1-充值，2-消费，3-广告，4-投资，5-退款，6-返利，8-奖励

	@Column(name = "relateObjId")
	public Long relateObjId; // 关联订单（单据）Id
	
	@Column(name = "amount")
	public Double amount; // 交易金额
	
	@Column(name = "balance")
	public Double balance; // 余额
	
	@Column(name = "frozen")
	public Double frozen; // 冻结金额
	
	@Column(name = "reasonCode")
	public String reasonCode; // 原因代码
	
	@Column(name = "hint")
	public String hint; // 交易提示

	@Column(name = "createTime")
	public Date createTime; // 交易时间
	
	@Column(name = "memo")
	public String memo; // 备注
	
	@Column(name = "ip")
	public String ip;
	
	@Column(name = "info")
	public String info;
}
