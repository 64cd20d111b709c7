/*
 * Maps one cached image onto a database table through column annotations, holding its source URL,
 * raw bytes, size, two byte-sized type codes, and the time it was cached and the time it expires.
 */
package cn.beldavel.android.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

import java.util.Date;

@Domain(name="DbImageCache")
public class DbImageCache extends DbDomain<DbImageCache>{
	
	@Column(name="url")
	public String url;
	
	@Column(name="data")
	public byte[] data;
	
	@Column(name="size")
	public Integer size;
	
	@Column(name="type")
	public Byte type;
	
	@Column(name="cacheType")
	public Byte cacheType;
	
	@Column(name="cacheTime")
	public Date cacheTime;
	
	@Column(name="expiredTime")
	public Date expiredTime;
}
