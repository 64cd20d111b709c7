/*
 * A user's setting stored as a MoUserSetting row, one column per public field: the user, a type, a
 * target with its own type, and a code/value pair.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

/**
 * 用户设置列表
 * 
 */

@Domain(name = "MoUserSetting")
public class MoUserSetting extends DbDomain<MoUserSetting> {

	@Column(name = "userId")
	public Long userId;

	@Column(name = "type")
	public Byte type;

	@Column(name = "targetId")
	public Long targetId;

	@Column(name = "targetType")
	public Byte targetType;

	@Column(name = "code")
	public String code;

	@Column(name = "value")
	public String value;

	private static final long serialVersionUID = 1L;

}
