/*
 * Holds one team formed for a groupon by a user: groupon id, bit-field integer, minimum size,
 * price, begin and end times, status and success count as columns, with the groupon object
 * attached as a persistent = false field. MqOrder can hold one through mqGrouponTeam.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

@Domain(name = "MqGrouponTeam")
public class MqGrouponTeam extends BaseDomain<MqGrouponTeam>{
	
	@Column(name = "grouponId")
	public Long grouponId;
	
	@Column(name = "bp")
	public Integer bp;
	
	@Column(name = "userId")
	public Long userId;
	
	@Column(name = "minSize")
	public Integer minSize;
	
	@Column(name = "price")
	public Double price;
	
	@Column(name = "beginTime")
	public Date beginTime;
	
	@Column(name = "endTime")
	public Date endTime;
	
	@Column(name = "status")
	public Byte status;
	
	@Column(name = "succeedCount")
	public Integer succeedCount;
	
	@Column(name = "mqGroupon",persistent=false)
	public MqGroupon mqGroupon;
	
}
