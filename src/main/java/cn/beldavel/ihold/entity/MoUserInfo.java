/*
 * Keeps extra profile details for a user, linked one-to-one from MoUser.moUserInfo: contact data,
 * name, birthday, constellation, introduction, hobby and device name.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

/**
 * 用户信息
 */
@Domain(name = "MoUserInfo")
public class MoUserInfo extends DbDomain<MoUserInfo> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;

	@Column(name = "phoneNum")
	public String phoneNum;

	@Column(name = "email")
	public String email;

	@Column(name = "name")
	public String name;

	/**
	 * Stored as a String, unlike the Date birthday on MoUser.
	 */
	@Column(name = "birthday")
	public String birthday;

	/**
	 * An Integer code; the mapping to a sign is not defined in this class.
	 */
	@Column(name = "constellation")
	public Integer constellation; // 星座

	@Column(name = "introduction")
	public String introduction; // 个人介绍
	
	@Column(name = "hobby")
	public String hobby; // 爱好

	@Column(name = "deviceName")
	public String deviceName;
}
