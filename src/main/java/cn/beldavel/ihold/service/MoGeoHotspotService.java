/*
 * Fetches map hotspots near a coordinate, either as a paged recommended list or as a single
 * hotspot.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoGeoHotspot;

public class MoGeoHotspotService extends BaseService {

	public MoGeoHotspotService() {

	}

	/*
	 * 
	 * 获取推荐的热点
	 * 
	 * @param lon 经度
	 * 
	 * @param lat 纬度
	 * 
	 * @param start 开始页标
	 * 
	 * @param limit 每页的记录数
	 * 
	 * @param handler
	 */
	public static void getRecommendHotspot(double lon, double lat,
			Integer start, Integer limit, QnServiceHandler<MoGeoHotspot> handler) {
		RequestParams params = new RequestParams();
		// Coordinates are always sent, and String.valueOf on a double follows Double.toString, so
		// 116.4 becomes "116.4" but 0.0001 becomes "1.0E-4".
		params.put("lon", String.valueOf(lon));
		params.put("lat", String.valueOf(lat));

		// start and limit are optional and omitted when null.
		if (start != null) {
			params.put("start", start.toString());
		}
		if (limit != null) {
			params.put("limit", limit.toString());
		}

		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOGH_GRCH", params, handler);
	}

	/*
	 * 
	 * 获取一个热点
	 * 
	 * @param lon 经度
	 * 
	 * @param lat 纬度
	 * 
	 * @param handler
	 */
	public static void getRandomHotspot(double lon, double lat,
			QnServiceHandler<MoGeoHotspot> handler) {
		RequestParams params = new RequestParams();
		// Only the coordinates are sent; this request has no paging parameters.
		params.put("lon", String.valueOf(lon));
		params.put("lat", String.valueOf(lat));

		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOGH_GRDH", params, handler);
	}

}
