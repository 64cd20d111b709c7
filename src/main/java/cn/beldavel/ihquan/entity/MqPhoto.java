/*
 * Holds one photo in an album: album id, type, status, like and phone counts, height, width, size,
 * picture info, name, phone, a related id, creation time and a status id. All are columns, with no
 * attached objects or behaviour.
 */
package cn.beldavel.ihquan.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

/**
 * 照片
 */
@Domain(name = "MqPhoto")
public class MqPhoto extends BaseDomain<MqPhoto> {

	private static final long serialVersionUID = 1L;

	@Column(name = "albumId")
	public Long albumId;

	@Column(name = "type")
	public Byte type;

	@Column(name = "status")
	public Byte status;

	@Column(name = "likeCount")
	public Integer likeCount;

	@Column(name = "telCount")
	public Integer telCount;

	/**
	 * height, width and size are Integer wrappers, so each can be null and needs a check before
	 * arithmetic.
	 */
	@Column(name = "height")
	public Integer height;

	@Column(name = "width")
	public Integer width;

	@Column(name = "size")
	public Integer size;

	@Column(name = "picInfo")
	public String picInfo;

	@Column(name = "name")
	public String name;

	@Column(name = "tel")
	public String tel;

	@Column(name = "relateId")
	public Long relateId;

	@Column(name = "createTime")
	public Date createTime;

	@Column(name = "statusId")
	public Long statusId;
	
}
