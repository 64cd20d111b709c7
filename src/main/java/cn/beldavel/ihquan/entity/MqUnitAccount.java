/*
 * Holds one unit's account: the unit ID, the available balance, the frozen amount and a status,
 * all mapped through @Column. The amounts are boxed Doubles and may be null.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * <b>机构帐户表</b>
 */
@Domain(name = "MqUnitAccount")
public class MqUnitAccount extends BaseDomain<MqUnitAccount> {
	/**
	 * Serialization version. Keep it stable.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * 单位ID
	 */
	@Column(name = "unitId")
	public Long					unitId;

	/**
	 * 可用金额
	 */
	@Column(name = "balance")
	public Double				balance;

	/**
	 * 冻结金额
	 */
	@Column(name = "frozen")
	public Double				frozen;

	/**
	 * 状态
	 */
	@Column(name = "status")
	public Byte					status;
}
