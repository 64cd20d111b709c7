/*
 * Data record of a category: name, an sn value, parent and area ids, a status byte, a unit count,
 * prop text, a bp value and a unit type byte.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

@Domain(name = "MqCategory")
public class MqCategory extends BaseDomain<MqCategory> {

	private static final long serialVersionUID = 1L;
	@Column(name = "name")
	public String name;
	@Column(name = "sn")
	public Integer sn;
	@Column(name = "parentId")
	public Long parentId;
	@Column(name = "areaId")
	public Long areaId;
	@Column(name = "status")
	public Byte status;
	@Column(name = "unitCount")
	public Integer unitCount;
	@Column(name = "prop")
	public String prop;
	@Column(name = "bp")
	public Integer bp;
	@Column(name = "unitType")
	public Byte unitType;

}
