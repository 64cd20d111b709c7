/*
 * Builds a location request from the current cell towers and Wi-Fi scan, posts it as JSON to
 * Google's location endpoint on a background thread, and hands the raw reply text to every
 * registered listener. init must run before start or getCellId, because both use the info managers
 * it creates. Each lookup also writes the radio type, cell id and tower counts into static fields
 * shared by all instances. The static geocode and parseGeoAddress pair separately requests and
 * flattens a reverse-geocoding reply.
 */
package cn.beldavel.android.geo.google;

import android.content.Context;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.http.JsonHttpResponseHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.thread.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLocationService extends BaseService{
	private GoogleWifiInfoManager wifiManager;
	private GoogleCellInfoManager cellInfoManager;
	
	public static String radioType;
	public static Integer cellId;
	public static Integer cellTowerCount;
	public static Integer wifiTowerCount;
	
	/**
	 * A copy-on-write list lets listeners be added or removed while a task thread iterates over
	 * it; each loop sees a snapshot.
	 */
	private List<IGoogleLocationListener> receiveListennerList = new CopyOnWriteArrayList<IGoogleLocationListener>();
	public void removeListenner(IGoogleLocationListener listener) {
		receiveListennerList.remove(listener);
	}
	public void addListener(IGoogleLocationListener listener) {
		receiveListennerList.add(listener);
	}
	public GoogleLocationService(){
	}
	
	public void init(Context context) {
		wifiManager = new GoogleWifiInfoManager(context);
		cellInfoManager = new GoogleCellInfoManager(context);
	}
	/**
	 * Each call queues a new lookup and returns true at once; results arrive only through
	 * listeners.
	 */
	public boolean start() {
		ThreadManager.submit(new GoogleLocationTask());
		return true;
	}
	public void stop() {

	}
	
	/**
	 * GSM uses the cell id and CDMA the base station id; any other radio falls back to the cell
	 * id.
	 */
	public int getCellId(){
		if (cellInfoManager.isGsm())
			return cellInfoManager.cid();
		else if (cellInfoManager.isCdma())
			return cellInfoManager.bid();
		return  cellInfoManager.cid();
	}
	
	public static void geocode(Double lng,Double lat,JsonHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		// Latitude comes first: lng 116.4 and lat 39.9 give "39.9,116.4".
		params.put("latlng", lat.toString()+","+lng.toString());
		params.put("sensor", "false");
		params.put("language", "cn");
		params.put("region", "cn");
		getHttpClient().getJsonRequest("http://maps.google.cn/maps/api/geocode/json",params,handler);
	}
	
	/**
	 * Returns null when "results" is missing or empty. Otherwise each address component of the
	 * first result is keyed by its first type, so a repeated type overwrites the earlier one.
	 */
	public static Map<String,String> parseGeoAddress(JSONObject json) throws JSONException{
		JSONArray results = json.optJSONArray("results");
		
		if(results==null || results.length() ==0)
			return null;
		
		JSONArray addressComponents = results.getJSONObject(0).getJSONArray("address_components");
		
		Map<String,String> map = new HashMap<String,String>();  
		
		for (int i = 0; i < addressComponents.length(); i++)  
		{  
			JSONObject item = addressComponents.getJSONObject(i);
			map.put(item.getJSONArray("types").getString(0), item.getString("long_name"));
		}
		
		return map;
	}

	public class GoogleLocationTask implements Runnable{
		public void run() {
			DefaultHttpClient httpClient = null;
			try {
				JSONObject json = new JSONObject();
				json.put("version", "1.1.0");
				json.put("host", "maps.google.com");
				json.put("address_language", "zh_CN");
				json.put("request_address", true);
				// This local value shadows the static cellId until it is copied below.
				int cellId;
				if (cellInfoManager.isGsm()){
					radioType = "gsm";
					json.put("radio_type", "gsm");
					cellId = cellInfoManager.cid();
				}else if (cellInfoManager.isCdma()){
					radioType = "cdma";
					json.put("radio_type", "cdma");
					cellId = cellInfoManager.bid();
				}else{
					// An unrecognised radio is recorded as "unknow" but is still sent as gsm with
					// the cell id.
					radioType = "unknow";
					json.put("radio_type", "gsm");
					cellId = cellInfoManager.cid();
				}
				
				// A zero id leaves the previously recorded static value in place.
				if(cellId!=0)
					GoogleLocationService.cellId = cellId;
				
				json.put("carrier", "HTC");
				JSONArray cellTowerArray = cellInfoManager.cellTowers();
				json.put("cell_towers", cellTowerArray);
				JSONArray wifiArray = wifiManager.wifiTowers();
				json.put("wifi_towers", wifiArray);

				// The counts are recorded before the request, so they are kept even if the post
				// fails.
				GoogleLocationService.cellTowerCount = cellTowerArray.length();
				GoogleLocationService.wifiTowerCount = wifiArray.length();
			
				Log.d("google loc/json: " + json.toString());
				byte[] byt = null;
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://www.google.cn/loc/json");
				String localeditString = json.toString();
				StringEntity sEntity = new StringEntity(localeditString);
				httpPost.setEntity(sEntity);
				
				HttpResponse resp = httpClient.execute(httpPost);
				int nStateCode = resp.getStatusLine().getStatusCode();
				Log.d("gpstest", "nStateCode: "+nStateCode);
				HttpEntity entity = resp.getEntity();
				// Only a 2xx status is read; otherwise byt stays null, the String constructor
				// below throws, and the catch logs it without calling listeners.
				if (nStateCode/100 == 2){
					byt = EntityUtils.toByteArray(entity);
				}
				entity.consumeContent();
				String ret = new String(byt, "UTF-8");
				
				for (IGoogleLocationListener listenner : receiveListennerList)
					listenner.onReceive(ret);
			} catch (Exception e) {
				Log.e(e);
			} finally {
				// The client is created per task, so its connection manager is shut down whether
				// or not the request succeeded.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}

	}
}
