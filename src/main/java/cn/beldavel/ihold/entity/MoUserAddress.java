/*
 * Stores one delivery address for a user with recipient name, phone, area id, address text,
 * postcode, a sequence value and a status.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 用户地址
 */
@Domain(name = "MoUserAddress")
public class MoUserAddress extends BaseDomain<MoUserAddress> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;
	
	@Column(name = "name")
	public String name; // 收货人名称
	
	@Column(name = "phoneNum")
	public String phoneNum;
	
	@Column(name = "areaId")
	public Long areaId;

	@Column(name = "address")
	public String address;
	
	@Column(name = "postcode")
	public String postcode;
	
	/**
	 * A Byte here, unlike the Long sn on MoUser, so values must fit in -128 to 127.
	 */
	@Column(name = "sn")
	public Byte sn;
	
	@Column(name = "status")
	public Byte status;
}
