/*
 * Holds a user's level data per appId: level and experience, two Double money totals, point and
 * gold counters and a referrer id; MoUser carries one as moUserLevel, declared persistent = false
 * there.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 用户级别
 */
@Domain(name = "MoUserLevel")
public class MoUserLevel extends BaseDomain<MoUserLevel> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;
	
	@Column(name = "appId")
	public Integer appId;
	
	@Column(name = "level")
	public Integer level;

	@Column(name = "exp")
	public Integer exp;
	
	@Column(name = "rmb")
	public Double rmb;

	@Column(name = "rmbSum")
	public Double rmbSum;
	
	@Column(name = "point")
	public Integer point;

	@Column(name = "gold")
	public Integer gold;

	@Column(name = "referrerId")
	public Long referrerId;
}
