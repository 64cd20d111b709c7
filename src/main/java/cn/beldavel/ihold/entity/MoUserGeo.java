/*
 * Holds a user's last known position with coordinates, distance, accuracy, place text, location
 * type and fix time; MoUser links one through moUserGeo.
 */
package cn.beldavel.ihold.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;

import java.util.Date;

/**
 * 用户位置
 */
@Domain(name = "MoUserGeo")
public class MoUserGeo extends DbDomain<MoUserGeo> {
    private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	public Long userId;
	
	/**
	 * Boxed Double, so a missing coordinate is null rather than 0.0, which is itself a valid
	 * position.
	 */
	@Column(name = "lon")
	public Double lon;
	
	@Column(name = "lat")
	public Double lat;
	
	@Column(name = "distance")
	public Double distance;

	@Column(name = "accuracy")
	public Double accuracy;
	
	@Column(name = "location")
	public String location;
	
	@Column(name = "locType")
	public Byte locType; // 地址类型
	
	@Column(name = "locTime")
	public Date locTime; // 地址定位时间
}
