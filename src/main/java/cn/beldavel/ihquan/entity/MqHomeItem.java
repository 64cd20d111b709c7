/*
 * Holds one entry of a unit's app home page layout: item type and item id, picture, name, status,
 * a prop string, an extra integer and a Byte ordering value. Status and topic lists are attached
 * as persistent = false fields. MqCustomUi carries a list of these items.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoStatus;

import java.util.List;

/**
 * APP首页自定义
 */
@Domain(name = "MqHomeItem")
public class MqHomeItem extends BaseDomain<MqHomeItem>{

	private static final long serialVersionUID = 1L;
	
	@Column(name = "unitId")
	public Long unitId;
	
	@Column(name = "itemType")
	public Byte itemType;
	
	@Column(name = "itemId")
	public Long itemId;
	
	@Column(name = "picInfo")
	public String picInfo;
	
	@Column(name = "name")
	public String name;
	
	@Column(name = "status")
	public Byte status;
	
	@Column(name = "prop")
	public String prop;
	
	@Column(name = "extIntData")
	public Integer extIntData;
	
	/**
	 * As a Byte, sn cannot go above 127.
	 */
	@Column(name = "sn")
	public Byte sn;
	
	// non column
	@Column(name = "moStatusList",persistent = false)
	public List<MoStatus> moStatusList;
	
	// non column
	@Column(name = "mqTopicList",persistent = false)
	public List<MqTopic> mqTopicList;
}
