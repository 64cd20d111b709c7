/*
 * Describes one configurable module on a unit's main page list: type, code, name, icon, data and
 * extension URIs, a maximum list size, status, ordering and a related object id as columns. The
 * many persistent = false fields hold the content the module shows. These range from single unit,
 * goods, clerk, coupon type, groupon or activity objects to lists of units, goods, topics, forums,
 * albums, photos and promos. Which of them get filled is not decided in this class. MqCustomUi
 * holds a list of these modules.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoStatus;

import java.util.List;

/**
 * 主页面列表自定义模块
 */
@Domain(name = "MqIndexItem")
public class MqIndexItem extends BaseDomain<MqIndexItem> {

	private static final long serialVersionUID = 1L;

	@Column(name = "unitId")
	public Long unitId;

	@Column(name = "type")
	public Byte type;

	@Column(name = "code")
	public String code;

	@Column(name = "name")
	public String name;

	@Column(name = "ico")
	public String ico;

	@Column(name = "dataUri")
	public String dataUri;
	
	@Column(name = "extUri")
	public String extUri;

	/**
	 * Integer wrapper, so null is possible and differs from zero; reading code needs a null check
	 * before unboxing.
	 */
	@Column(name = "maxListSize")
	public Integer maxListSize;

	@Column(name = "status")
	public Byte status;

	/**
	 * As a Byte, sn holds ordering values only from -128 to 127.
	 */
	@Column(name = "sn")
	public Byte sn;

	@Column(name = "objId")
	public Long objId;

	@Column(name = "bp")
	private Integer bp;

	@Column(name = "relateData")
	public String relateData;
	
	@Column(name = "suffixType")
	public Byte suffixType;
	
	@Column(name = "moStatus", persistent = false)
	public MoStatus moStatus;

	@Column(name = "mqUnit", persistent = false)
	public MqUnit mqUnit;

	@Column(name = "mqGoods", persistent = false)
	public MqGoods mqGoods;

	@Column(name = "mqClerk", persistent = false)
	public MqClerk mqClerk;

	@Column(name = "mqCouponType", persistent = false)
	public MqCouponType mqCouponType;
	
	@Column(name = "mqGroupon", persistent = false)
	public MqGroupon mqGroupon;
	
	@Column(name = "mqUnitList", persistent = false)
	public List<MqUnit> mqUnitList;

	@Column(name = "mqClerkList", persistent = false)
	public List<MqClerk> mqClerkList;

	@Column(name = "mqGoodsList", persistent = false)
	public List<MqGoods> mqGoodsList;

	@Column(name = "mqGrouponList", persistent = false)
	public List<MqGroupon> mqGrouponList;

	@Column(name = "mqTopicList", persistent = false)
	public List<MqTopic> mqTopicList;
	
	@Column(name = "mqCouponTypeList", persistent = false)
	public List<MqCouponType> mqCouponTypeList;

	@Column(name = "mqIntroContentList", persistent = false)
	public List<MqIntroContent> mqIntroContentList;

	@Column(name = "moStatusList", persistent = false)
	public List<MoStatus> moStatusList;
	
	@Column(name = "mqForumList", persistent = false)
	public List<MqForum> mqForumList;
	
	@Column(name = "mqAlbumList", persistent = false)
	public List<MqAlbum> mqAlbumList;
	
	@Column(name = "mqPhotoList", persistent = false)
	public List<MqPhoto> mqPhotoList;
	
	@Column(name = "mqActivity", persistent = false)
	public MqActivity mqActivity;
	
	@Column(name = "mqPromoList", persistent = false)
	public List<MqPromo> mqPromoList;
	
}
