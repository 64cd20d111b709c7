/*
 * Holds a membership card category of a unit with name, detail, ordering, status and member count
 * columns, plus a unit name and a selection flag marked persistent = false.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 会员卡分类
 */
@Domain(name = "MqMemberType")
public class MqMemberType extends BaseDomain<MqMemberType> {

	private static final long serialVersionUID = 1L;

	@Column(name = "name")
	public String name;

	@Column(name = "detail")
	public String detail;

	@Column(name = "unitId")
	public Long unitId;

	@Column(name = "sn")
	public Byte sn;

	@Column(name = "status")
	public Byte status;

	@Column(name = "memberCount")
	public Integer memberCount;
	
	@Column(name = "unitName", persistent = false)
	public String unitName;
	
	/**
	 * Starts as Boolean.FALSE, so unboxing never meets null on a new instance.
	 */
	@Column(name = "isSelected", persistent = false)
	public Boolean isSelected = false;
}
