// Stand-in for com.baidu.location.BDLocation (Baidu location SDK; plain stand-in).
package com.baidu.location;

/**
 * One location result. Coordinates stay Double.MIN_VALUE and locType 0 until set; address
 * fields stay null unless known.
 */
public class BDLocation {
	/** GPS fix. */
	public static final int TypeGpsLocation = 61;
	/** No location could be found. */
	public static final int TypeCriteriaException = 62;
	/** Fix taken from the SDK's cache. */
	public static final int TypeCacheLocation = 65;
	/** Offline fix. */
	public static final int TypeOffLineLocation = 66;
	/** Network (cell / Wi-Fi) fix. */
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	/** double (the SDK's is float) so the app's Double accuracy field takes it without a cast. */
	private double radius;
	private String addrStr;
	private String province;
	private String city;
	private String district;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
