/*
 * Holds a forum record tied to a unit: name, creation time, topic count, last topic id and time,
 * status and picture info as columns, plus a topic list, the latest topic object and a favorited
 * flag marked persistent = false.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;
import java.util.List;

@Domain(name = "MqForum")
public class MqForum extends BaseDomain<MqForum> {

	private static final long serialVersionUID = 1L;

	@Column(name = "name")
	public String name;

	@Column(name = "createTime")
	public Date createTime;

	@Column(name = "unitId")
	public Long unitId;

	@Column(name = "unitName")
	public String unitName;

	@Column(name = "topicCount")
	public Integer topicCount;
	
	@Column(name = "lastTopicId")
	public Long lastTopicId;
	
	@Column(name = "lastTopicTime")
	public Date lastTopicTime;
	
	@Column(name = "status")
	public Byte status;
	
	@Column(name = "picInfo")
	public String picInfo;
	
	/**
	 * 论坛内容列表
	 */
	@Column(name = "mqTopicList",persistent = false)
	public List<MqTopic> mqTopicList;
	
	/**
	 * 最新一条话题
	 */
	@Column(name = "lastTopic",persistent = false)
	public MqTopic lastTopic;
	
	/**
	 * Boolean wrapper with no default, so it stays null until set and must be null-checked before
	 * unboxing.
	 */
	@Column(name = "favorited",persistent = false)
	public Boolean favorited;
}
