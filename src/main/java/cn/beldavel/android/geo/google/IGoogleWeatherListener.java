/*
 * Callback that receives a response string together with an integer code.
 */
package cn.beldavel.android.geo.google;

public interface IGoogleWeatherListener {
    void onReceive(String returnString, Integer returnCode);
}
