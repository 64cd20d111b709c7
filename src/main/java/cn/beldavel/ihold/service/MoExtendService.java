/*
 * Requests extra user data: mood log statistics over an optional time window, and paged lists of
 * phone models and constellations. The two list methods share one shape and differ only in the
 * userInfoSuit flag taken from MoUserService and in the operation code.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserMoodLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoExtendService extends BaseService {

	/*
	 * 
	 * 获取用户心情日志统计
	 * 
	 * userId 用户 begin 开始时间- 可选 end 结束时间 - 可选
	 */
	public static void getUserMoodLogStat(Long userId, Date begin, Date end,
			final QnServiceHandler<MoUserMoodLog> handler) {
		RequestParams params = new RequestParams();
		if (userId != null) {
			params.put("userId", userId.toString());
		}

		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
		// shared. It uses the device's default time zone, and HH is 24-hour, so 3 p.m. is written
		// as 15.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (begin != null) {
			params.put("begin", sdf.format(begin));
		}
		if (end != null) {
			params.put("end", sdf.format(end));
		}

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOES_GUMLS",
				params, handler);
	}

	/**
	 * 获获取手机型号列表
	 * 
	 * @param start
	 *            开始头标
	 * @param limit
	 *            记录条数(页面大小)
	 * @param handler
	 */
	public static void getPhoneModelList(int start, int limit,
			final QnServiceHandler<MoUser> handler) {
		RequestParams params = new RequestParams();
		// The user id comes from MoUserService.getCurrentUserId rather than from an argument;
		// start and limit are primitives and are always sent.
		params.put("userId", MoUserService.getCurrentUserId().toString());
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));

		params.put("userInfoSuit",
				MoUserService.USER_INFO_FLAG_DEVICE_NAME.toString());

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOES_GPML",
				params, handler);
	}

	
	/**
	 * 获取星座列表
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getConstellationList(int start, int limit,
			final QnServiceHandler<MoUser> handler) {
		RequestParams params = new RequestParams();
		params.put("userId", MoUserService.getCurrentUserId().toString());
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));

		// Only this flag and the operation code distinguish the request from getPhoneModelList.
		params.put("userInfoSuit",
				MoUserService.USER_INFO_FLAG_CONSTELLATION.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOES_GCTL",
				params, handler);
	}
}
