// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK; plain stand-in).
package com.baidu.location;

/**
 * Location request settings. The stand-in client keeps them but reports the platform's last
 * known position whatever they say.
 */
public class LocationClientOption {
	/** Names as in the SDK (sic). */
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String addrType;
	private String coorType;
	private boolean isNeedAddress;
	private boolean openGps;
	private boolean isNeedLocationPoiList;
	private boolean ignoreCacheException = true;
	private int priority;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}

	/** Capital S as in the SDK. */
	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
