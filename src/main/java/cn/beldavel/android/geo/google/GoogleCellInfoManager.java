package cn.beldavel.android.geo.google;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.beldavel.android.log.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the serving cell from TelephonyManager (GSM cid/lac or CDMA base station/network/system
 * ids) in a form that can be turned into JSON. Twin of GoogleWifiInfoManager.
 */
public class GoogleCellInfoManager {
    private TelephonyManager telephonyManager;

    public GoogleCellInfoManager(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isGsm() {
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }

    public boolean isCdma() {
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /**
     * GSM cell id, 0 when the serving cell is not a GSM cell.
     */
    public int cid() {
        CellLocation location = telephonyManager.getCellLocation();
        return location instanceof GsmCellLocation ? ((GsmCellLocation) location).getCid() : 0;
    }

    /**
     * CDMA base station id, 0 when the serving cell is not a CDMA cell.
     */
    public int bid() {
        CellLocation location = telephonyManager.getCellLocation();
        return location instanceof CdmaCellLocation ? ((CdmaCellLocation) location).getBaseStationId() : 0;
    }

    /**
     * The serving cell as a "cell_towers" entry (empty array when there is none). Errors are
     * logged and an empty array is returned.
     */
    public JSONArray cellTowers() {
        JSONArray jsonArray = new JSONArray();

        try {
            CellLocation location = telephonyManager.getCellLocation();
            String operator = telephonyManager.getNetworkOperator();
            JSONObject json = new JSONObject();
            if (operator != null && operator.length() > 3) {
                json.put("mobile_country_code", Integer.parseInt(operator.substring(0, 3)));
                json.put("mobile_network_code", Integer.parseInt(operator.substring(3)));
            }
            if (location instanceof GsmCellLocation) {
                json.put("cell_id", ((GsmCellLocation) location).getCid());
                json.put("location_area_code", ((GsmCellLocation) location).getLac());
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) location;
                json.put("cell_id", cdma.getBaseStationId());
                json.put("location_area_code", cdma.getNetworkId());
                json.put("mobile_network_code", cdma.getSystemId());
            } else {
                return jsonArray;
            }
            json.put("age", 0);
            jsonArray.put(json);
        } catch (Exception e) {
            Log.e(e);
        }

        return jsonArray;
    }
}
