/*
 * Callback interface that hands a QnLocation to the listener via onReceive.
 */
package cn.beldavel.android.geo.weather;

import cn.beldavel.android.entity.QnLocation;

public interface ICnWeatherListener {
    void onReceive(QnLocation location);
}
