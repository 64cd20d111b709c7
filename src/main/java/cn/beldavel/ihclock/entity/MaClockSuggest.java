/*
 * Stored suggestion record extending BaseDomain, with app id, name, note, content, time hint,
 * status, accept count, expiry time, and the suggesting user kept both as a MoUser object and as a
 * separate userId column.
 */
package cn.beldavel.ihclock.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.ihold.entity.MoUser;

import java.util.Date;

@Domain(name = "MaClockSuggest")
public class MaClockSuggest extends BaseDomain<MaClockSuggest> {
	
	private static final long serialVersionUID = 1L;
	
	@Column(name="appId")
	public Long appId;
	
	@Column(name="name")
	public String name;
	
	@Column(name="note")
	public String note;
	
	@Column(name="content")
	public String content;
	
	@Column(name="user")
	public MoUser user;
	
	@Column(name="timeHint")
	public String timeHint;
	
	@Column(name="status")
	public Byte status;
	
	@Column(name="acceptCount")
	public Integer acceptCount;
	
	@Column(name="userId")
	public Long    userId;
	
	@Column(name="expiredTime")
	public Date    expiredTime;
}
