/*
 * Collects the Wi-Fi access points the device can see into a list of GoogleWifiInfo, with the
 * connected network first when there is one, and then serializes that list into two JSON array
 * shapes. wifiInfo and wifiTowers each call dump again, so every call queries WifiManager afresh
 * and no results are kept between calls.
 */
package cn.beldavel.android.geo.google;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.beldavel.android.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GoogleWifiInfoManager {
    private WifiManager wifiManager;

    public GoogleWifiInfoManager(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public List<GoogleWifiInfo> dump() {
        List<GoogleWifiInfo> wifiInfoList = new ArrayList<GoogleWifiInfo>();

        // With Wi-Fi switched off the list stays empty, and both JSON methods then return empty
        // arrays.
        if (!this.wifiManager.isWifiEnabled()) return wifiInfoList;

        WifiInfo connectionWifi = this.wifiManager.getConnectionInfo();

        GoogleWifiInfo clientWifiInfo = null;
        // A connection with no BSSID adds no entry and leaves clientWifiInfo null, so every scan
        // result is then compared against null.
        if (connectionWifi != null && connectionWifi.getBSSID() != null) {
            clientWifiInfo = new GoogleWifiInfo(connectionWifi.getBSSID(), connectionWifi.getRssi(), connectionWifi.getSSID());
        }

        if (clientWifiInfo != null) {
            wifiInfoList.add(clientWifiInfo);
        }

        for (ScanResult result : this.wifiManager.getScanResults()) {
            GoogleWifiInfo wifiInfo = new GoogleWifiInfo(result);

            // Leaves out the scan entry that matches the connected network so it is not listed
            // twice; what counts as a match is decided by GoogleWifiInfo.equals.
            if (!wifiInfo.equals(clientWifiInfo)) {
                wifiInfoList.add(wifiInfo);
            }
        }

        return wifiInfoList;
    }

    public JSONArray wifiInfo() {
        JSONArray jsonArray = new JSONArray();

        for (GoogleWifiInfo info : dump()) {
            jsonArray.put(info.info());
        }

        return jsonArray;
    }

    public WifiManager wifiManager() {
        return wifiManager;
    }

    public JSONArray wifiTowers() {
        JSONArray jsonArray = new JSONArray();

        // An exception while building any entry is logged and the entries put so far are returned,
        // so the array may be partial.
        try {
            for (GoogleWifiInfo info : dump()) {
                jsonArray.put(info.wifi_tower());
            }
        } catch (Exception e) {
            Log.e(e);
        }

        return jsonArray;
    }
}
