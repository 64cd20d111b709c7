/*
 * Stored card record with name, tag, picture URL, priority and status, plus an isSelect flag that
 * has no @Column annotation. The two picture helpers build size-variant URLs by putting a prefix
 * in front of the last path segment of the URL they are given, not of the field.
 */
package cn.beldavel.ihclock.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

@Domain(name = "MaCard")
public class MaCard extends DbDomain<MaCard>{
	private static final long serialVersionUID = 1L;
	@Column(name="name")
	public String name;
	@Column(name="tag")
	public String tag;
	@Column(name="picUrl")
	public String picUrl;
	@Column(name="priority")
	public Integer priority;
	@Column(name="status")
	public Byte    status;
	public boolean isSelect;
	
	/**
	 * A null or empty input gives null. A value with no slash is returned unchanged.
	 */
	public String getPicS(String picUrl){
		if(picUrl==null||picUrl.equals("")){
			return null;
		}
		int i = picUrl.lastIndexOf("/");
		if(i==-1){
			return picUrl;
		}else{
			// Example: "img/b.jpg" has its last slash at index 3, so the result is "img/" + "s_" +
			// "b.jpg" = "img/s_b.jpg".
			return picUrl.substring(0,i+1)+"s_"+picUrl.substring(i+1);
		}
	}
	
	public String getPicM(String picUrl){
		if(picUrl==null||picUrl.equals("")){
			return null;
		}
		int i = picUrl.lastIndexOf("/");
		if(i==-1){
			return picUrl;
		}else{
			return picUrl.substring(0,i+1)+"m_"+picUrl.substring(i+1);
		}
	}
}
