/*
 * Data record of an album: type, a related id, call and like counters, a photo count, dates,
 * status, name, phone and picture info.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;
import java.util.List;

@Domain(name = "MqAlbum")
public class MqAlbum extends BaseDomain<MqAlbum> {
	private static final long serialVersionUID = 1L;
	@Column(name = "type")
	public Byte type;
	@Column(name = "relateId")
	public Long relateId;
	@Column(name = "callAll")
	public Integer callAll;
	@Column(name = "lastCallTime")
	public Date lastCallTime;
	@Column(name = "photoCount")
	public Integer photoCount;
	@Column(name = "likeCount")
	public Integer likeCount;
	@Column(name = "createTime")
	public Date createTime;
	@Column(name = "status")
	public Byte status;
	/**
	 * The photo list and topic carry persistent = false. photoCount is a separate column and is
	 * not derived from this list here.
	 */
	@Column(name = "mqPhotoList",persistent = false)
	public List<MqPhoto> mqPhotoList;
	@Column(name = "mqTopic",persistent = false)
	public MqTopic mqTopic;

	@Column(name = "name")
	public String name;
	
	@Column(name = "tel")
	public String tel;
	
	@Column(name = "picInfo")
	public String picInfo;
	
}
