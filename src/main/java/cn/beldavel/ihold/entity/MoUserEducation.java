/*
 * Holds one education entry, a school name and a type, for a user's education list.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

@Domain(name = "MoUserEducation")
public class MoUserEducation extends DbDomain<MoUserEducation> {
    private static final long serialVersionUID = 1L;
	
	@Column(name = "name")
	public String name; // 院校名称
	
	/**
	 * Primitive int, so an unset type reads as 0 instead of null, unlike the boxed fields
	 * elsewhere.
	 */
	@Column(name = "type")
	public int type; // 类型
}
