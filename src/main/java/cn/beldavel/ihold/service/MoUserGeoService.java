/*
 * Reports the device's location and related readings to the server, and separately changes the
 * user's location status. Both post to serviceUrl, with the result going to the handler. Optional
 * readings are sent only when non-null, and times are converted to server-side time before
 * formatting.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUserGeo;

import java.text.SimpleDateFormat;

/**
 * 用户位置
 * 
 * 
 */
public class MoUserGeoService extends BaseService {

	/**
	 * 上传用户地理位置信息
	 * 
	 * @param location
	 *            经纬度等信息
	 */
	public static void updateUserGeoInfo(QnLocation location, QnServiceHandler<MoUserGeo> handler) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		RequestParams params = new RequestParams();
		// lon, lat, locType and accuracy must be non-null, since toString is called on them
		// without a check.
		params.put("lon", location.lon.toString());
		params.put("lat", location.lat.toString());
		params.put("locType", location.locType.toString());
		params.put("accuracy", location.accuracy.toString());
		params.put("location", location.location);
		if (null != location.locTime)
			params.put("locTime", format.format(QnApplication.getServerSideTime(location.locTime)));
		if (null != location.light)
			params.put("light", location.light.toString());
		if (null != location.acce)
			params.put("acce", location.acce.toString());
		if (null != location.weather)
			params.put("weather", location.weather);
		if (null != location.temp)
			params.put("temp", location.temp.toString());
		if (null != location.weatherTime)
			params.put("weatherTime", format.format(QnApplication.getServerSideTime(location.weatherTime)));
		if (null != location.temp)
			params.put("temp", location.temp.toString());
		// notOfflineLimit is always sent as "1", whatever the location holds.
		params.put("notOfflineLimit", "1");
		if(null!=location.radioType)
			params.put("radioType", location.radioType);
		if(null!=location.cellId)
			params.put("cellId", location.cellId.toString());
		if(null!=location.cellTowerCount)
			params.put("cellTowerCount", location.cellTowerCount.toString());
		if(null!=location.wifiTowerCount)
			params.put("wifiTowerCount", location.wifiTowerCount.toString());
		// The base class adds device and app parameters after all the location fields are in
		// place.
		putDeviceAppParams(params);
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUG_UUGI", params, handler);
	}

	/**
	 * 更改地理位置信息状态
	 * 
	 * @param geoStatus
	 *            状态码
	 * @param handler
	 */
	public static void updateUserGeoStatus(byte geoStatus, QnServiceHandler<MoUserGeo> handler) {
		RequestParams params = new RequestParams();
		params.put("geoStatus", Byte.toString(geoStatus));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUG_CUGS", params, handler);
	}
}
