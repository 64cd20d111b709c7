/*
 * Data record of a prize: an object id and type, a unit id, a status byte and a settle price, plus
 * nested MqGoods and MqUnit objects beside the plain unitId column.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

@Domain(name = "MgPrize")
public class MgPrize extends BaseDomain<MgPrize> {
	private static final long serialVersionUID = 1L;
	@Column(name = "objId")
	public Long objId;
	@Column(name = "objType")
	public Byte objType;
	@Column(name = "unitId")
	public Long unitId;
	@Column(name = "status")
	public Byte status;
    @Column(name = "settlePrice")
	public Double settlePrice;
	@Column(name = "mqGoods")
	public MqGoods mqGoods;
	@Column(name = "mqUnit")
	public MqUnit mqUnit;

}
