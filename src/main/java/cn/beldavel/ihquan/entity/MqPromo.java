/*
 * Holds one promotion of a unit with status and level bytes, creation time, title, content and
 * price. It also carries creator, unit name and abbreviation, picture, favourite count, voice clip
 * URL and length, and begin and end times. Every field is a column; nothing is attached or
 * computed.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

/**
 * 优惠促销
 */
@Domain(name="MqPromo")
public class MqPromo extends BaseDomain<MqPromo> {

	private static final long serialVersionUID = 1L;

	@Column(name = "status")
	public Byte status;
	
	@Column(name = "level")
	public Byte level;
	
	@Column(name = "createTime")
	public Date createTime;
	
	@Column(name="title")
	public String title;
	
	@Column(name="content")
	public String content;
	
	@Column(name="price")
	public Double price;
	
	@Column(name="creatorName")
	public String creatorName;
	
	@Column(name="unitName")
	public String unitName;
	
	@Column(name="unitNameAbbr")
	public String unitNameAbbr;
	
	@Column(name="picInfo")
	public String picInfo;
	
	@Column(name="favorite")
	public Integer favorite;
	
	@Column(name="unitId")
	public Long unitId;
	
	@Column(name="voiceUrl")
	public String voiceUrl;
	
	@Column(name="voiceLength")
	public Integer voiceLength;
	
	/**
	 * beginTime and endTime are plain fields; nothing here checks that begin comes before end.
	 */
	@Column(name="beginTime")
	public Date beginTime;
	
	@Column(name="endTime")
	public Date endTime;
}
