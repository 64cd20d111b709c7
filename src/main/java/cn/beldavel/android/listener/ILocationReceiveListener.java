/*
 * Callback contract for a position request: a start notice, a QnLocation on success, error text on
 * failure, retry progress with attempt counts and interval, a fix message and a geo-status change.
 */
package cn.beldavel.android.listener;

import cn.beldavel.android.entity.QnLocation;

public interface ILocationReceiveListener {

	public void onStartPosition();

	public void onPositionSuccess(QnLocation loc);

	public void onPositionFailure(String errMsg);

	public void onRetryPosition(int currentLocTryTimes, int maxLocTryTimes,
			int resendLocTimeInterval);

	public void onFixPosition(String errMsg);

	public void onChangeGeoStatus();
}
