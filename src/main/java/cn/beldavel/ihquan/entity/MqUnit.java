/*
 * Describes one unit (organization) mapped to the MqUnit table. Unlike the other entities here, it
 * extends DbDomain instead of BaseDomain. Stored fields cover identity, location (lon, lat,
 * areaId, address), category, admin user, activity counters and rating data. The average star
 * rating comes from rankSum divided by rankCount. For example, 45 and 10 give 4 under Java integer
 * division, so convert to double to get 4.5, and check for a rankCount of zero or null first.
 * Fields marked persistent = false attach branch and head-office unit lists, clerks, goods, a
 * favorited flag, a distance, a slogan and a selection flag.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

import java.util.Date;
import java.util.List;

/**
 * 爱上门机构
 */
@Domain(name = "MqUnit")
public class MqUnit extends DbDomain<MqUnit> {
	/**
	 * Serialization version for this DbDomain subclass. Keep it unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 状态计数器
	 */
	@Column(name = "statusCount")
	public Integer statusCount;

	/**
	 * mq单位名称
	 */
	@Column(name = "name")
	public String name;

	/**
	 * 品牌Logo
	 */
	@Column(name = "logo")
	public String logo;

	/**
	 * 状态
	 */
	@Column(name = "status")
	public Byte status;

	/**
	 * 认证状态
	 */
	@Column(name = "verify")
	public Byte verify;

	/**
	 * 经度
	 */
	@Column(name = "lon")
	public Double lon;

	/**
	 * 纬度
	 */
	@Column(name = "lat")
	public Double lat;

	/**
	 * 地区ID
	 */
	@Column(name = "areaId")
	public Long areaId;

	/**
	 * 地址
	 */
	@Column(name = "address")
	public String address;

	/**
	 * 联系电话
	 */
	@Column(name = "tel")
	public String tel;

	/**
	 * 行业分类ID
	 */
	@Column(name = "categoryId")
	public Long categoryId;

	/**
	 * 行业分类名称
	 */
	@Column(name = "categoryName")
	public String categoryName;

	/**
	 * 管理员UserId，可为NULL
	 */
	@Column(name = "adminUserId")
	public Long adminUserId;

	/**
	 * 描述
	 */
	@Column(name = "intro")
	public String intro;

	/**
	 * 客户人数
	 */
	@Column(name = "clientCount")
	public Integer clientCount;

	/**
	 * 员工人数
	 */
	@Column(name = "clerkCount")
	public Integer clerkCount;

	/**
	 * 会员人数
	 */
	@Column(name = "memberCount")
	public Integer memberCount;

	/**
	 * 点赞或喜欢数
	 */
	@Column(name = "favorite")
	public Integer favorite;

	/**
	 * 积分值
	 */
	@Column(name = "rank")
	public Integer rank;

	/**
	 * 星级评分人数，要计算平均分的时候，用
	 */
	@Column(name = "rankCount")
	public Integer rankCount;

	/**
	 * 星级评分总分，要计算平均分的时候，用
	 */
	@Column(name = "rankSum")
	public Integer rankSum;

	/**
	 * 分享次数
	 */
	@Column(name = "shareCount")
	public Integer shareCount;

	/**
	 * 总访问量
	 */
	@Column(name = "viewAll")
	public Integer viewAll;

	/**
	 * 总聊天数
	 */
	@Column(name = "chatAll")
	public Integer chatAll;

	/**
	 * 总拨电话数
	 */
	@Column(name = "callAll")
	public Integer callAll;

	/**
	 * 用户与单位存在的关系
	 */
	@Column(name = "unitRelatedStatus")
	public Byte unitRelatedStatus;

	/**
	 * 单位等级
	 */
	@Column(name = "level")
	public Byte level;

	/**
	 * 创建时间
	 */
	@Column(name = "createTime")
	public Date createTime;

	/**
	 * 二维码（相对路径）
	 */
	@Column(name = "qrCode")
	public String qrCode;

	/**
	 * 分店列表(非表字段)
	 */
	@Column(name = "slaveUnitList", persistent = false)
	public List<MqUnit> slaveUnitList;

	/**
	 * 总店列表（非表字段）
	 */
	@Column(name = "mainUnitList", persistent = false)
	public List<MqUnit> mainUnitList;

	/**
	 * 员工列表(非表字段)
	 */
	@Column(name = "mqClerkList", persistent = false)
	public List<MqClerk> mqClerkList;
	/**
	 * 商品列表(非表字段)
	 */
	@Column(name = "mqGoodsList", persistent = false)
	public List<MqGoods> mqGoodsList;

	/**
	 * 是否已关注(非表字段)
	 */
	@Column(name = "favorited", persistent = false)
	public Boolean favorited;

	/**
	 * Marked persistent = false, so it goes with the object and has no stored column, unlike lon
	 * and lat. It is a boxed Double, so null means it was never filled in, and this class sets no
	 * unit for it.
	 */
	@Column(name = "distance", persistent = false)
	public Double distance;

	/**
	 * 标语(非表字段)
	 */
	@Column(name = "slogan", persistent = false)
	public String slogan;

	/**
	 * 是否选中该机构
	 */
	@Column(name = "isSelected", persistent = false)
	public Boolean isSelected = false;
}
