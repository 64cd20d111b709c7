/*
 * Sends address-to-coordinate requests to the Baidu geocoder with JSON output, then flattens a
 * parsed reply into a flat map of strings.
 */
package cn.beldavel.android.geo.baidu;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.http.JsonHttpResponseHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaiduLocationService extends BaseService {
	
	public static void geocode(String address,JsonHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("output", "json");
		params.put("key", "YOUR_BAIDU_MAP_KEY");
		params.put("address",address);
		getHttpClient().getJsonRequest("http://api.map.baidu.com/geocoder",params,handler);
	}
	
	/**
	 * The map always holds "status" when the reply has one; coordinates and quality fields are
	 * added only when status is "OK" and a result object exists.
	 */
	public static Map<String,String> parseGeoAddress(JSONObject json){
		Map<String,String> result = new HashMap<String,String>();
		
		// Null input or a reply without "status" yields an empty map, never null.
		if(json == null || !json.has("status")) return result;
		try {
			String status = json.getString("status");
			result.put("status", status);
			if(status.equals("OK") && json.has("result")){
				json  = json.getJSONObject("result");
			}
			else
				return result;
			
			if(json.has("location")){
				JSONObject location  = json.getJSONObject("location");
				if(location.has("lng")){
					result.put("lng", location.getString("lng"));
					// Longitude is stored under both "lng" and "lon", so callers may use either
					// key.
					result.put("lon", location.getString("lng"));
				}
				if(location.has("lat"))
					result.put("lat", location.getString("lat"));
			}
			
			if(json.has("precise"))
				result.put("precise", json.getString("precise"));
			if(json.has("confidence"))
				result.put("confidence", json.getString("confidence"));
			
		} catch (Exception e) {
			// Any JSON error is logged, and the keys gathered before it are still returned.
			Log.e(e);
		}
		
		return result;
	}
}
