/*
 * Holds one Wi-Fi access point's BSSID, signal level and SSID, taken from a scan result or given
 * directly, and renders it as JSON in two key layouts. Equality and hashing use only the BSSID, so
 * entries for the same access point collapse in sets.
 */
package cn.beldavel.android.geo.google;

import android.net.wifi.ScanResult;

import org.json.JSONObject;

public class GoogleWifiInfo implements Comparable<GoogleWifiInfo> {
	public final String bssid;
	public final int dBm;
	public final String ssid;

	public GoogleWifiInfo(ScanResult scanResult) {
		this.bssid = scanResult.BSSID;
		this.dBm = scanResult.level;
		this.ssid = scanResult.SSID;
	}

	public GoogleWifiInfo(String bssid, int level, String ssid) {
		this.bssid = bssid;
		this.dBm = level;
		this.ssid = ssid;
	}

	// Sort as descending dBm
	public int compareTo(GoogleWifiInfo otherAp) {
		// For this at -40 dBm and other at -70, -70 - (-40) = -30, so the stronger signal sorts
		// first.
		return otherAp.dBm - this.dBm;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof GoogleWifiInfo) {
			String bssid = ((GoogleWifiInfo) o).bssid;
			String thisBssid = this.bssid;
			// Two entries with null BSSIDs are equal only if they are the same object.
			if (bssid!=null && bssid.equals(thisBssid))
				return true;
		}
		return false;
	}
	@Override
	public int hashCode() {
		return this.bssid == null ? 0 : this.bssid.hashCode();
	}

	public JSONObject info(){
		JSONObject json = new JSONObject();
		 try {
			json.put("mac", this.bssid);
			json.put("ssid", this.ssid);
			json.put("dbm", this.dBm);
		} catch (Exception e) {
		}
		return json;
	}
	
	public JSONObject wifi_tower(){
		JSONObject json = new JSONObject();
		 try {
			json.put("mac_address", this.bssid);
			json.put("signal_strength", this.dBm);
			json.put("ssid", this.ssid);
			// Age is always 0; a failed put is swallowed and the partly filled object is returned.
			json.put("age", 0);
		} catch (Exception e) {
		}
		return json;
	}
}
