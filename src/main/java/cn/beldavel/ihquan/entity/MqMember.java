/*
 * Holds a user's membership with a unit: user and unit ids, unit name and abbreviation, member
 * type id, original card number, shop category, status and approver. The member type object is
 * attached as a persistent = false field.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 会员
 */
@Domain(name = "MqMember")
public class MqMember extends BaseDomain<MqMember> {

	private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;

	@Column(name = "unitId")
	public Long unitId;

	@Column(name = "unitName")
	public String unitName;

	@Column(name = "unitNameAbbr")
	public String unitNameAbbr;

	@Column(name = "memberTypeId")
	public Long memberTypeId;

	@Column(name = "oriCardNum")
	public String oriCardNum;

	@Column(name = "shopCategoryId")
	public Long shopCategoryId;

	@Column(name = "status")
	public Byte status;

	@Column(name = "approverId")
	public Long approverId;

	@Column(name = "approverName")
	public String approverName;

	/**
	 * Defaults to Boolean.FALSE, so a freshly built member reads as not new until set, and
	 * unboxing never meets null.
	 */
	@Column(name = "isNew", persistent = false)
	public Boolean isNew = false;

	@Column(name = "mqMemberType", persistent = false)
	public MqMemberType mqMemberType;	
}
