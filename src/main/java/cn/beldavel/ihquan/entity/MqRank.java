/*
 * Maps one rating of a service to a row through the @Domain and @Column annotations, where each
 * column name matches its field name. The stored fields link the rating to a user, unit, clerk,
 * goods item and order, and hold the star rank, comment text, relative picture paths, a parent ID,
 * a status and a creation time. The fields marked persistent = false carry related objects next to
 * the row: the clerk, the reviewer, the goods, the unit and a follow-up rating held in addRank.
 * All of these fields are boxed types, so any of them may be null.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoUser;

import java.util.Date;

/**
 * 对服务的评价.
 */
@Domain(name = "MqRank")
public class MqRank extends BaseDomain<MqRank> {
	/**
	 * Fixed serialization version. Changing it makes instances serialized earlier incompatible
	 * under Java serialization.
	 */
	private static final long	serialVersionUID	= 1L;

	//////////////////////////////// 表爱上门-对服务的评价 字段定义开始/////////////////////
	/**
	 * 用户ID
	 */
	@Column(name = "userId")
	public Long					userId;

	/**
	 * 归属单位ID
	 */
	@Column(name = "unitId")
	public Long					unitId;

	/**
	 * 技师ID
	 */
	@Column(name = "clerkId")
	public Long					clerkId;

	/**
	 * 评论
	 */
	@Column(name = "comment")
	public String				comment;

	/**
	 * 图片列表，保存的是相对路径
	 */
	@Column(name = "picInfo")
	public String				picInfo;

	/**
	 * 商品ID
	 */
	@Column(name = "goodsId")
	public Long					goodsId;

	/**
	 * 订单ID
	 */
	@Column(name = "orderId")
	public Long					orderId;

	/**
	 * 星级评分
	 */
	@Column(name = "rank")
	public Integer				rank;

	/**
	 * 父ID
	 */
	@Column(name = "parentId")
	public Long					parentId;

	/**
	 * 状态
	 */
	@Column(name = "status")
	public Byte					status;

	/**
	 * 创建时间
	 */
	@Column(name = "createTime")
	public Date					createTime;

	/**
	 * 技师（非表字段）
	 */
	@Column(name = "mqClerk", persistent = false)
	public MqClerk				mqClerk;

	/**
	 * 追评（非表字段）
	 */
	@Column(name = "addRank", persistent = false)
	public MqRank				addRank;

	/**
	 * 评论者（非表字段）
	 */
	@Column(name = "moUser", persistent = false)
	public MoUser				moUser;

	/**
	 * 商品详情
	 */
	@Column(name = "mqGoods", persistent = false)
	public MqGoods				mqGoods;

	/**
	 * 所属单位
	 */
	@Column(name = "mqUnit", persistent = false)
	public MqUnit				mqUnit;
	//////////////////////////////// 表爱上门-对服务的评价 字段定义结束/////////////////////
}
