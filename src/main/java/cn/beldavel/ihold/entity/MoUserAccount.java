/*
 * Holds a user's account balance, frozen amount and status as one record keyed by userId; both
 * amounts are Double columns.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 用户账户
 */
@Domain(name = "MoUserAccount")
public class MoUserAccount extends BaseDomain<MoUserAccount> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;
	
	@Column(name = "balance")
	public Double balance; // 余额
	
	@Column(name = "frozen")
	public Double frozen; // 冻结金额
	
	@Column(name = "status")
	public Byte status; // 账户状态
}
