/*
 * Runs one-shot position requests through the Baidu location client as a small state machine,
 * retrying on timeout and announcing each stage to registered listeners. init() must run first: it
 * loads the stored fix, builds the Handler, the listener list and the client, and starts a
 * 30-second cell-check loop. start() resets the retry count and calls location(), which arms a
 * timeout; the Baidu callback stores a fix and calls clientReceived(), which ends in success() or
 * falls to timeOut(). timeOut() either schedules location() again after retryInterval or reports
 * failure once maxRetry is reached. Stage notifications to listeners are delivered as messages on
 * the Handler's thread.
 */
package cn.beldavel.ihoo.geo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.geo.google.GoogleLocationService;
import cn.beldavel.android.listener.ILocationReceiveListener;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserGeo;
import cn.beldavel.ihold.service.MoUserGeoService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定义位置服务类,位置服务行为和状态轮转规则如下:<br>
 * 1):执行location命令.<br>
 * 2):timeOut时间内无成功结果.<br>
 * 3):等待(retryInterval)时间后触发重试(retry).<br>
 * 4):如果重试成功(特指定位成功) 转向第5步;如果重试次数用完转向第6步;否则转向第2步.<br>
 * 5):处理位置结果.<br>
 * 6):定位失败.
 */
public class IHooLocationService {
	/**
	 * Created in init(), so addListener and removeListenner need init() to have run first.
	 */
	private static List<ILocationReceiveListener> receiveListennerList;
	private static LocationClient baiduClient;
	public static QnLocation lastPositionLocation;
	/**
	 * location() moves READY or WAIT_RETRY to POSITIONING, timeOut() moves POSITIONING to
	 * WAIT_RETRY, stop() returns either of those to READY, and close() sets CLOSE.
	 */
	private static int status;
	/**
	 * Timeouts counted since start(); compared with maxRetry in timeOut() and reported to
	 * listeners on each retry.
	 */
	private static int currentRetry;
	/**
	 * Fix of the current attempt, cleared by location() and filled by the Baidu callback;
	 * timeOut() and clientReceived() treat a non-null value as success.
	 */
	private static QnLocation baiduResult;
	private static int clientDone;

	public static final byte LOCATION_TYPE_MIX = 0x01;
	public static final byte LOCATION_TYPE_GPS = 0x02;
	public static final byte LOCATION_TYPE_GOOGLE = 0x03;
	public static final byte LOCATION_TYPE_BAIDU = 0x04;

	public static final int STATUS_INIT = 0;
	public static final int STATUS_READY = 0x01;
	public static final int STATUS_POSITIONING = 0x02;
	public static final int STATUS_WAIT_RETRY = 0x03;
	public static final int STATUS_CLOSE = 0x04;

	public static final long LOCATION_REFRESH_PERIOD = 6 * 60 * 60 * 1000; // 六小时

	private static final int MESSAGE_START = 0x01;
	private static final int MESSAGE_FIX = 0x02;
	private static final int MESSAGE_RETRY = 0x03;
	private static final int MESSAGE_FAILURE = 0x04;
	private static final int MESSAGE_SUCCESS = 0x05;
	private static final int MESSAGE_CANCEL_OFFLINE = 0x06;
	private static final int MESSAGE_CHECK_CELL_ID = 0x09;
	/**
	 * Posted after 30 seconds by init() and re-posted by the MESSAGE_CHECK_CELL_ID branch, so the
	 * loop keeps itself running until close() removes it.
	 */
	private static Runnable checkCellIdRunnable = new Runnable() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(MESSAGE_CHECK_CELL_ID);
		}
	};
	/**
	 * With the defaults, attempt one times out at 10 s, the retry starts at 20 s and times out at
	 * 30 s, the next starts at 40 s and times out at 50 s, where the count reaches 3 and failure
	 * is reported.
	 */
	private static int timeOutPeriod = 10 * 1000;
	private static int retryInterval = 10 * 1000;
	private static int maxRetry = 3;

	public static final int RANGE_LIGHT_LOW = 50;
	public static final int RANGE_LIGHT_HIGH = 1000;
	public static final int RANGE_ACCE_STATIC = 300;

	private static Handler mHandler;
	private static Runnable timeOutRunnable = new Runnable() {

		@Override
		public void run() {
			timeOut();
		}

	}; // 超时检测Runnable
	private static Runnable retryRunnable = new Runnable() {

		@Override
		public void run() {
			location();
		}
	}; // 重试Runnable
	/**
	 * Also ends in timeOut(); start(), stop() and timeOut() remove it together with the other two
	 * runnables.
	 */
	private static Runnable receiveRunnable = new Runnable() {

		@Override
		public void run() {
			timeOut();
		}
	};
	
	public static void removeListenner(ILocationReceiveListener l){
		receiveListennerList.remove(l);
	}
	
	public static void addListener(ILocationReceiveListener l){
		receiveListennerList.add(l);
	}

	/**
	 * Calls listeners directly on the caller's thread, unlike the stage notifications that go
	 * through mHandler.
	 */
	public static void geoStatusChanged() {
		for (ILocationReceiveListener listenner : receiveListennerList) {
			if (listenner != null) {
				listenner.onChangeGeoStatus();
			}
		}
	}

	public static void init(Context context) {
		// Loads the record with id 1; success() gives every new fix that same id.
		lastPositionLocation = (QnLocation) QnLocation.load(QnLocation.class, 1L);
		// The Handler is bound to the looper of the thread that calls init(), so every listener
		// notification below runs there.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				if (msg.what == MESSAGE_START) {
					for (ILocationReceiveListener listenner : receiveListennerList) {
						if (listenner != null) {
							listenner.onStartPosition();
						}
					}
				} else if (msg.what == MESSAGE_FIX) {
					if (baiduResult == null) {
						return;
					}
					String modifyName = baiduResult.location;
					for (ILocationReceiveListener listenner : receiveListennerList) {
						if (listenner != null) {
							listenner.onFixPosition(modifyName);
						}
					}
				} else if (msg.what == MESSAGE_RETRY) {
					for (ILocationReceiveListener listenner : receiveListennerList) {
						// Each call is guarded so a throwing listener is logged and the remaining
						// listeners are still notified.
						try {
							listenner.onRetryPosition(currentRetry, maxRetry, retryInterval / 1000);
						} catch (Exception e) {
							Log.e(e);
						}
					}
				} else if (msg.what == MESSAGE_FAILURE) {
					for (ILocationReceiveListener listenner : receiveListennerList) {
						try {
							listenner.onPositionFailure(ViewUtils.getStringByResID(R.string.location_positionFail));
						} catch (Exception e) {
							Log.e(e);
						}
					}
				} else if (msg.what == MESSAGE_CANCEL_OFFLINE) {
					for (ILocationReceiveListener listenner : receiveListennerList) {
						try {
							listenner.onPositionFailure(ViewUtils.getStringByResID(R.string.location_positionCancelByOffline));
						} catch (Exception e) {
							Log.e(e);
						}
					}
				} else if (msg.what == MESSAGE_SUCCESS) {
					for (ILocationReceiveListener listenner : receiveListennerList) {
						try {
							listenner.onPositionSuccess(lastPositionLocation);
						} catch (Exception e) {
							Log.e(e);
						}
					}
					// 距上次上传超过一天且已登录时才上传位置
					if ((lastPositionLocation.uploadTime == null || lastPositionLocation.locTime.getTime() - lastPositionLocation.uploadTime.getTime() > 24 * 60 * 60
							* 1000) && MoUserService.getCurrentUser() != null) {
						MoUserGeoService.updateUserGeoInfo(lastPositionLocation, new QnServiceHandler<MoUserGeo>() {

							@Override
							public void onComplete(QnServiceResult<MoUserGeo> r) {

								if (r.errCode.equals("")) {
									lastPositionLocation.uploadTime = new Date();
								} else {
									Log.e(r.errMsg);
								}
								// Saved after the reply in both outcomes, so a successful upload
								// time is stored and a failed one leaves the old time for the next
								// check.
								lastPositionLocation.save();
							}
						});
					} else {
						lastPositionLocation.save();
					}
				} else if (msg.what == MESSAGE_CHECK_CELL_ID) {
					// Only re-arms the 30-second loop; removing first keeps a single pending copy
					// when checkCellId() also posted one.
					mHandler.removeCallbacks(checkCellIdRunnable);
					mHandler.postDelayed(checkCellIdRunnable, (long) (30 * 1000));
				}
			}
		};

		receiveListennerList = new ArrayList<ILocationReceiveListener>();
		baiduClient = new LocationClient(context);
		baiduClient.registerLocationListener(new BaiduListenner());
		LocationClientOption option = new LocationClientOption();
		// Asks for address data, read later through getAddrStr() into location, in gcj02
		// coordinates with GPS left off.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setAddrType("all");
		option.setCoorType("gcj02");
		option.setIsNeedAddress(true);
		option.setOpenGps(false);
		option.setIsNeedLocationPoiList(false);
		option.SetIgnoreCacheException(true);
		option.setPriority(2);
		baiduClient.setLocOption(option);

		// Set only once the handler, list and client exist; start() refuses any other state.
		status = STATUS_READY;
		mHandler.postDelayed(checkCellIdRunnable, (long) (30 * 1000));
	}

	public static void close() {
		// Stops the client and any running attempt; the CLOSE status then makes start() return
		// false.
		baiduClient.stop();
		stop();
		mHandler.removeCallbacks(checkCellIdRunnable);
		status = STATUS_CLOSE;
	}

	/**
	 * 启动位置服务,启动之前请先使用addListener方法添加监听者
	 * 
	 * @return 只有在STATUS为READY时调用本方法结果才可能为true
	 */
	public static boolean start() {

		Log.i("QnLocationService.start()");
		if (status != STATUS_READY) {
			return false;
		}
		// With online status 0 no request is made; listeners get the offline-cancel message
		// instead.
		if (MoUserService.getOnlineStatus() == 0) {
			mHandler.sendEmptyMessage(MESSAGE_CANCEL_OFFLINE);
			return false;
		}
		if (!baiduClient.isStarted()) {
			baiduClient.start();
		}
		currentRetry = 0;
		// Clears runnables left from an earlier run so an old timeout or retry cannot cut into the
		// new one.
		mHandler.removeCallbacks(retryRunnable);
		mHandler.removeCallbacks(timeOutRunnable);
		mHandler.removeCallbacks(receiveRunnable);

		return location();
	}

	public static void checkCellId() {

		// Fires the cell check now; removing the pending post first restarts the 30-second cycle
		// from this moment.
		mHandler.removeCallbacks(checkCellIdRunnable);
		mHandler.post(checkCellIdRunnable);
	}

	private static boolean location() {

		Log.i("QnLocationService.location()");
		// Reached from READY via start() and from WAIT_RETRY via retryRunnable; while an attempt
		// is running it returns false.
		if (status != STATUS_READY && status != STATUS_WAIT_RETRY) {
			return false;
		}
		status = STATUS_POSITIONING;
		mHandler.sendEmptyMessage(MESSAGE_START);
		// Cleared so a fix from the previous attempt is not reported as this one's.
		baiduResult=null;
		clientDone = 0;
		baiduClient.requestLocation();
		// Ends this attempt if no callback settles it within timeOutPeriod, 10 s by default.
		mHandler.postDelayed(timeOutRunnable, timeOutPeriod);
		Log.i("QnLocationService.location() - begin");
		return true;
	}

	public static boolean stop() {

		Log.i("QnLocationService.stop()");
		// Setting READY makes later callbacks and timeouts do nothing, since both check for
		// POSITIONING.
		if (status != STATUS_POSITIONING && status != STATUS_WAIT_RETRY) {
			return false;
		}
		status = STATUS_READY;
		mHandler.removeCallbacks(retryRunnable);
		mHandler.removeCallbacks(timeOutRunnable);
		mHandler.removeCallbacks(receiveRunnable);
		Log.i("QnLocationService.stop() - ok");
		return true;
	}

	private static void timeOut() {

		Log.i("QnLocationService.timeOut()");
		// A timeout arriving after stop() or during a retry wait is ignored.
		if (status != STATUS_POSITIONING) {
			return;
		}
		mHandler.removeCallbacks(retryRunnable);
		mHandler.removeCallbacks(timeOutRunnable);
		mHandler.removeCallbacks(receiveRunnable);
		// A fix already stored by the callback still counts as success here.
		if (baiduResult != null) {
			stop();
			success(baiduResult);
			Log.i("QnLocationService.timeOut() - success");
			return;
		}
		// With maxRetry 3 the third increment reaches 3 and fails; the first two each wait
		// retryInterval and call location() again.
		currentRetry++;
		if (currentRetry >= maxRetry) {
			stop();
			failure("TimeOut");
			Log.i("QnLocationService.timeOut() - failure");
			return;
		} else {
			mHandler.sendEmptyMessage(MESSAGE_RETRY);
			// WAIT_RETRY is one of the two states location() accepts, so the delayed retry can
			// start.
			status = STATUS_WAIT_RETRY;
			mHandler.postDelayed(retryRunnable, retryInterval);
			Log.i("QnLocationService.timeOut() - " + currentRetry);
		}
	}

	private static void success(QnLocation r) {
		Log.i("QnLocationService.success()" + Thread.currentThread().getName() + " "+ r.lon + "," + r.lat + " "+ r.location);
		// Id 1 makes the later save() in the MESSAGE_SUCCESS branch write the same record init()
		// loads.
		r.setId(1L);
		r.radioType = GoogleLocationService.radioType;
		r.cellId = GoogleLocationService.cellId;
		r.cellTowerCount = GoogleLocationService.cellTowerCount;
		r.wifiTowerCount = GoogleLocationService.wifiTowerCount;
		// Upload time and weather fields of the previous fix are carried over, so replacing it
		// keeps the upload check and weather data.
		if (lastPositionLocation != null) {
			r.uploadTime = lastPositionLocation.uploadTime;
			r.weather = lastPositionLocation.weather;
			r.weatherTime = lastPositionLocation.weatherTime;
			r.temp = lastPositionLocation.temp;
		}
		lastPositionLocation = r;
		if (MoUserService.getCurrentUser() != null) {
			MoUserService.getCurrentUser().geoLocation = r.location;
		}
		// Listener notification, saving and upload follow on the Handler thread.
		mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
	}

	private static void failure(String msg) {

		Log.i("QnLocationService.failure()" + msg);
		mHandler.sendEmptyMessage(MESSAGE_FAILURE);
	}

	private static void clientReceived() {

		// Callbacks after stop() or during a retry wait are ignored.
		if (status != STATUS_POSITIONING) {
			return;
		}
		clientDone++;
		if (baiduResult != null) {
			stop();
			success(baiduResult);
			Log.i("QnLocationService.clientReceived() - success1");
		} else {
			// No usable fix is handled like a timeout, so it uses one retry at once instead of
			// waiting for timeOutPeriod.
			timeOut();
		}

	}

	/**
	 * Receives each Baidu result and converts a usable fix into a QnLocation stored in
	 * baiduResult.
	 */
	private static class BaiduListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {

			Log.i("QnLocationService.BaiduListenner:" + Thread.currentThread().getName() + " " + (bdLocation == null ? "null" : bdLocation.getAddrStr()));
			QnLocation result = null;
			try {
				// A null location still reaches clientReceived() through the finally block, where
				// it counts as a failed attempt if one is running.
				if (status != STATUS_POSITIONING || bdLocation == null) {
					return;
				}
				// A callback whose type is not a successful fix leaves baiduResult null, so
				// clientReceived() moves on to a retry.
				int bdLocType = bdLocation.getLocType();
				if (bdLocType != BDLocation.TypeGpsLocation && bdLocType != BDLocation.TypeNetWorkLocation
						&& bdLocType != BDLocation.TypeOffLineLocation && bdLocType != BDLocation.TypeCacheLocation) {
					return;
				}
				result = new QnLocation();
				result.lon = bdLocation.getLongitude();
				result.lat = bdLocation.getLatitude();
				result.accuracy = bdLocation.getRadius();
				result.location = bdLocation.getAddrStr();
				result.locTime = new Date();
				result.locType = IHooLocationService.LOCATION_TYPE_BAIDU;
				result.province = bdLocation.getProvince();
				result.city = bdLocation.getCity();
				result.county = bdLocation.getDistrict();
				baiduResult = result;
			} catch (Exception e) {
				Log.e(e);
			} finally {
				// Runs on every path, including the early returns and exceptions, so each callback
				// settles the running attempt.
				clientReceived();
			}
		}
	}

	public static QnLocation getLastPositionLocation() {
		return lastPositionLocation;
	}

	public static int getMaxRetry() {
		return maxRetry;
	}
	
	public static void setMaxRetry(int maxRetry) {
		// Read at each timeout, so a change also applies to an attempt already running.
		IHooLocationService.maxRetry = maxRetry;
	}
	
	public static int getRetryInterval() {
		return retryInterval;
	}
	
	public static void setRetryInterval(int retryInterval) {
		// Used when the next retry is scheduled and divided by 1000 for the seconds passed to
		// listeners, e.g. 15000 gives 15.
		IHooLocationService.retryInterval = retryInterval;
	}
	
	public static List<ILocationReceiveListener> getReceiveListennerList() {
		// Returns the field itself, so changes made through it alter who is notified.
		return receiveListennerList;
	}
	
	public static int getCurrentRetry() {
		return currentRetry;
	}
	
	public static int getStatus() {
		return status;
	}
}
