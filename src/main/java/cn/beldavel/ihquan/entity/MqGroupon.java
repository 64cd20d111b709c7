/*
 * Holds a groupon deal: like, view and order counts, leader rebate, price, minimum size and title
 * as columns, with the goods and unit objects attached as persistent = false fields. MqGrouponTeam
 * carries both a grouponId and an attached MqGroupon.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

@Domain(name = "MqGroupon")
public class MqGroupon extends BaseDomain<MqGroupon>{

	@Column(name = "likeCount")
	public Integer likeCount;
	@Column(name = "viewCount")
	public Integer viewCount;
	@Column(name = "orderAll")
	public Integer orderAll;
	@Column(name = "leaderRebate")
	public Double leaderRebate;
	@Column(name = "price")
	public Double price;
	@Column(name = "minSize")
	public Integer minSize;
	@Column(name = "title")
	public String title;
	
	@Column(name = "mqGoods",persistent=false)
	public MqGoods mqGoods;
	
	@Column(name = "mqUnit",persistent=false)
	public MqUnit mqUnit;
}
