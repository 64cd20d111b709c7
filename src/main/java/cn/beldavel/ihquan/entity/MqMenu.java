/*
 * Holds one shop menu entry: name, owning unit, an Integer ordering value, object count, type, a
 * parentId reference, a bit-field integer and status, with no behaviour of its own.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 店铺菜单
 */
@Domain(name = "MqMenu")
public class MqMenu extends BaseDomain<MqMenu>{
	
	private static final long serialVersionUID = 1L;
	
	@Column(name = "name")
	public String name;
	
	@Column(name = "unitId")
	public Long unitId;
	
	@Column(name = "sn")
	public Integer sn;
	
	@Column(name = "objCount")
	public Integer objCount;
	
	@Column(name = "type")
	public Byte type;
	
	@Column(name = "parentId")
	public Long parentId;
	
	@Column(name = "bp")
	public Integer bp;
	
	@Column(name = "status")
	public Byte status;
}
