/*
 * Holds a group record with name, logo, intro and phone text plus admin user, category and area
 * ids as Long columns; it has no behaviour beyond its fields.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 分组，朋友圈等
 */
@Domain(name = "MqGroup")
public class MqGroup extends BaseDomain<MqGroup>{

	private static final long serialVersionUID = 1L;

	@Column(name = "name")
	public String name;
	
	@Column(name = "logo")
	public String logo;
	
	@Column(name = "intro")
	public String intro;
	
	@Column(name = "tel")
	public String tel;
	
	@Column(name = "adminUserId")
	public Long adminUserId;
	
	@Column(name = "categoryId")
	public Long categoryId;
	
	@Column(name = "areaId")
	public Long areaId;
	
}
