/*
 * Holds a shop's custom UI settings as a record mapped through @Domain and @Column, tied to a
 * unit, tag, area and category by Long id fields. Plain columns carry header text and picture,
 * menu and status bytes, and data and extension URIs. Fields flagged persistent = false carry
 * attached objects and lists such as the unit, owner user, home items, index items, contact info
 * and forum.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.entity.MoUser;

import java.util.List;

/**
 * 店铺自定义UI
 */
@Domain(name = "MqCustomUi")
public class MqCustomUi extends BaseDomain<MqCustomUi>{

	private static final long serialVersionUID = 1L;
	
	@Column(name = "unitId")
	public Long unitId;
	
	@Column(name = "tagId")
	public Long tagId;
	
	@Column(name = "tags")
	public String tags;
	
	@Column(name = "headerText")
	public String headerText;
	
	@Column(name = "headerSubText")
	public String headerSubText;
	
	@Column(name = "headerPicUrl")
	public String headerPicUrl;
	
	@Column(name = "indexMenu")
	public Byte indexMenu;
	
	@Column(name = "status")
	public Byte status;
	
	/**
	 * mqUnit sits beside the unitId column as a separate field, and nothing in this class fills
	 * one from the other.
	 */
	@Column(name = "mqUnit",persistent = false)
	public MqUnit mqUnit;
	
	@Column(name = "areaId")
	public Long areaId;
	
	@Column(name = "areaIds",persistent = false)
	public String areaIds;
	
	@Column(name = "categoryId")
	public Long categoryId;
	
	@Column(name = "categoryIds",persistent = false)
	public String categoryIds;
	
	@Column(name = "mqIndexItemList",persistent = false)
	public List<MqIndexItem> mqIndexItemList;
	
	/**
	 * moTag is the only attached object here without a persistent = false flag.
	 */
	@Column(name = "moTag")
	public MoTag moTag;

	@Column(name = "moUser",persistent = false)
	public MoUser moUser;
	
	@Column(name = "mqHomeItemList",persistent = false)
	public List<MqHomeItem> mqHomeItemList;
	
	@Column(name = "indexItemListDefine",persistent = false)
	public String indexItemListDefine;
	
	@Column(name = "mqContactInfoList",persistent = false)
	public List<MqContactInfo> mqContactInfoList;
	
	@Column(name = "quanForum",persistent = false)
	public MqForum quanForum;
	
	@Column(name = "dataUri")
	public String dataUri;
	
	@Column(name = "extUri")
	public String extUri;
}
