/*
 * Links a user to a brand name, with type, flag and status held as Byte codes whose meanings are
 * not defined in this class.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 用户品牌
 */
@Domain(name = "MoUserBrand")
public class MoUserBrand extends BaseDomain<MoUserBrand> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;
	
	@Column(name = "type")
	public Byte type; // 类型
	
	@Column(name = "brand")
	public String brand; // 品牌
	
	@Column(name = "flag")
	public Byte flag; 
	
	@Column(name = "status")
	public Byte status; // 状态
}
