/*
 * Defines a status category whose parentId points to another category, with level and orderFlag as
 * Byte columns; unlike the BaseDomain records it extends DbDomain.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

/**
 * 状态类别
 */
@Domain(name = "MoStatusCategory")
public class MoStatusCategory extends DbDomain<MoStatusCategory> {
    private static final long serialVersionUID = 1L;

	@Column(name = "name")
	public String name;
	@Column(name = "parentId")
	public Long parentId;
	@Column(name = "level")
	public Byte level;
	@Column(name = "orderFlag")
	public Byte orderFlag;
	
	@Column(name = "status")
	public Byte status;
}
