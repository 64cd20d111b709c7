/*
 * Holds one location record as annotated columns. It covers coordinates, altitude and their
 * accuracies, the radio details gathered during a lookup, the resolved province, city and county,
 * weather readings, a light level and an upload time.
 */
package cn.beldavel.android.entity;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.db.DbDomain;

import java.util.Date;

public class QnLocation extends DbDomain<QnLocation> {

	@Column(name="location")
	public String location;
	
	@Column(name="locTime")
	public Date locTime;
	
	@Column(name="locType")
	public Byte locType;
	
	@Column(name="accuracy")
	public Double accuracy;
	
	/**
	 * These four columns have the same names and types as the static values GoogleLocationService
	 * records during each lookup, so they can be copied across directly.
	 */
	@Column(name="radioType")
	public String radioType;
	
	@Column(name="cellId")
	public Integer cellId;
	
	@Column(name="cellTowerCount")
	public Integer cellTowerCount;
	
	@Column(name="wifiTowerCount")
	public Integer wifiTowerCount;
	
	@Column(name="lon")
	public Double lon;
	
	@Column(name="lat")
	public Double lat;
	
	@Column(name="alt")
	public Double alt;
	
	@Column(name="altAccuracy")
	public Double altAccuracy;
	
	@Column(name="acce")
	public Integer acce;
	
	@Column(name="province")
	public String province;
	
	@Column(name="city")
	public String city;
	
	@Column(name="county")
	public String county;
	
	@Column(name="temp")
	public Integer temp;
	
	@Column(name="temp2")
	public Integer temp2;
	
	@Column(name="weather")
	public String weather;

	@Column(name="weatherTime")
	public Date weatherTime;
	
	@Column(name="light")
	public Integer light;
	
	@Column(name="uploadTime")
	public Date uploadTime;
}
