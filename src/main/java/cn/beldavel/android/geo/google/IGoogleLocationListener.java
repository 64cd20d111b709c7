/*
 * Callback that receives a location lookup's result as a single string.
 */
package cn.beldavel.android.geo.google;

public interface IGoogleLocationListener {
    void onReceive(String returnString);
}
