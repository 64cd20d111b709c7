/*
 * Holds one introduction entry of a unit: title, content, creator name, picture, favourite count,
 * voice clip URL and length, price, and an introItemId linking it to an intro item. It is a plain
 * field holder with no behaviour.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

/**
 * 介绍条目
 */
@Domain(name = "MqIntroContent")
public class MqIntroContent extends BaseDomain<MqIntroContent>{
	
	private static final long serialVersionUID = 1L;
	
	@Column(name = "unitId")
	public Long unitId;
	
	@Column(name = "status")
	public Byte status;
	
	@Column(name = "title")
	public String title;
	
	@Column(name = "content")
	public String content;
	
	@Column(name = "creatorName")
	public String creatorName;
	
	@Column(name = "picInfo")
	public String picInfo;
	
	@Column(name = "favorite")
	public Integer favorite;
	
	@Column(name = "voiceUrl")
	public String voiceUrl;
	
	@Column(name = "voiceLength")
	public Integer voiceLength;
	
	@Column(name = "price")
	public Double price;
	
	@Column(name = "introItemId")
	public Long introItemId;

}
