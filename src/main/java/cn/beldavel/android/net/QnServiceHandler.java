/*
 * Turns a raw service response into a QnServiceResult and hands it to onComplete, which subclasses
 * override. A successful body is parsed as JSON and its status code, counters and balances are
 * copied into the result. Side data such as point balance, app settings and server time goes into
 * shared application and service state, and the first recognised domain key becomes an entity and
 * list by reflection. Network failures and unparseable bodies become results with fixed error
 * codes, so onComplete receives every outcome.
 */
package cn.beldavel.android.net;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.reflect.DomainReflect;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.http.AsyncHttpResponseHandler;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Generic Handler for BeldavelService. Override method onComplete() to process
 * complete message.
 * 
 * @param <T>
 *            DO or array contained in the response. If not exists, it is null.
 */
public class QnServiceHandler<T extends BaseDomain<?>> extends
		AsyncHttpResponseHandler {

	/**
	 * Override this method to process response message
	 * 
	 * @param result
	 */
	public void onComplete(QnServiceResult<T> result) {
		// An empty errCode marks success; the parse path leaves it empty unless the server sent a
		// code other than fw.success.
		if (!result.errCode.equals("")) {
			if (result.errCode.equals("fw.service_need_login")
					|| result.errCode.equals("member.login.token.expired")) {
				// Reset to zero before the application logs in again; successful responses set it
				// to the current time.
				BaseService.lastConnectTime = 0L;
				Log.i("relogin. errCode:" + result.errCode);
				QnApplication.appContext.relogin();
			} else {
				if (result.errMsg != null && !result.errMsg.equals("")) {
					ViewUtils.showToast(result.errMsg);
				}
			}
		}
	}

	@Override
	public void onFailure(Throwable error) {
		handleFailureMessage(error);
	}

	@Override
	protected void handleSuccessMessage(String responseBody) {
		super.handleSuccessMessage(responseBody);
		Log.i("responseBody: " + responseBody);
		try {
			// Getting response from server
			JSONObject ret;
			// Only a JSON object is accepted; a top-level array, string or number gets the
			// format-error result with a fixed message.
			Object o = parseResponse(responseBody);
			if (o instanceof JSONObject) {
				ret = (JSONObject) o;
			} else {
				onComplete(new QnServiceResult<T>("net.result.format.error",
						"\u65e0\u6cd5\u89e3\u6790\u670d\u52a1\u5668\u8fd4\u56de\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u53ef\u7528\u3002"));
				return;
			}
			QnServiceResult<T> result = new QnServiceResult<T>("", "");
			// A missing code or fw.success leaves the result as success; any other code also needs
			// a msg key, since getString throws and the whole response then becomes a parse error.
			if (ret.has("code")
					&& !ret.getString("code").equals("fw.success")) {
				result.errCode = ret.getString("code");
				result.errMsg = ret.getString("msg");
			}

			if (ret.has("rowCount")) {
				result.rowCount = ret.getInt("rowCount");
			}
			if (ret.has("pageCount")) {
				result.pageCount = ret.getInt("pageCount");
			}
			if (ret.has("pointBalance")) {
				result.pointBalance = ret.getInt("pointBalance");
				// Keeps the cached current user's points in step with the balance the server
				// reports.
				MoUser user = MoUserService.getCurrentUser();
				if (user != null && user.moUserLevel != null) {
					user.moUserLevel.point = result.pointBalance;
				}
			}
			if (ret.has("pointChange")) {
				result.pointChange = ret.getInt("pointChange");
			}

			if (ret.has("glamourBalance")) {
				result.glamourBalance = ret.getInt("glamourBalance");
			}
			if (ret.has("glamourChange")) {
				result.glamourChange = ret.getInt("glamourChange");
			}
			if (ret.has("string")) {
				result.string = ret.getString("string");
			}

			// 新提醒标记
			if (ret.has("hasNewRemind") && ret.getBoolean("hasNewRemind")) {
				result.hasNewRemind = true;
			}

			// 更新系统参数
			if (ret.has("appSettingSign") && ret.has("appSettingInfo")) {
				String sign = ret.getString("appSettingSign");
				String info = ret.getString("appSettingInfo");
				if (StringUtils.stringIsNotEmpty(sign)
						&& StringUtils.stringIsNotEmpty(info)) {
					SettingService.setStringSetting(
							SettingItem.APP_SETTING_SIGN, sign);
					SettingService.setStringSetting(
							SettingItem.APP_SETTING_INFO, info);
					QnApplication.appContext.onAppSettingInfoChanged();
				}
			}

			// 计算和服务器的时间差
			if (ret.has("serverTime")) {
				String serverTime = ret.getString("serverTime");
				if (serverTime != null && !serverTime.equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						// Server clock minus local clock in milliseconds, parsed in the device's
						// default time zone; a server time five seconds ahead of the device gives
						// 5000. A parse failure is logged and leaves the previous offset.
						QnApplication.serverLocalTimeDiff = sdf
								.parse(serverTime).getTime()
								- System.currentTimeMillis();
					} catch (ParseException e) {
						Log.e(e);
					}
				}
			}

			// Only one domain key is used: the loop breaks after the first key found in
			// domainReflectMap, whether its value was an object, an array or neither.
			Iterator<String> iterator = ret.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (key.equals("code") || key.equals("msg")
						|| key.equals("rowCount")) {
					continue;
				}
				Map<String, DomainReflect> reflectMap = QnApplication.appContext.domainReflectMap;
				// Lookup uses the lowercased key, so a key that differs only in case from a
				// registered name still matches.
				if (!reflectMap.containsKey(key.toLowerCase())) {
					continue;
				}
				DomainReflect reflect = reflectMap.get(key.toLowerCase());
				JSONObject jo = ret.optJSONObject(key);
				if (jo != null) {
					try {
						@SuppressWarnings("unchecked")
						T e = (T) reflect.clazz.getConstructor().newInstance();
						e.parseFromJSON(jo);
						result.entity = e;
						List<T> list = new ArrayList<T>();
						list.add(e);
						// A single object is also exposed as a one-element list, so callers can
						// read either field.
						result.list = list;
					} catch (NoSuchMethodException e) {
						Log.e(e);
					} catch (InstantiationException e) {
						Log.e(e);
					} catch (InvocationTargetException e) {
						Log.e(e);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				} else {
					JSONArray ja = ret.optJSONArray(key);
					if (ja != null) {
						try {
							Constructor<?> cons = reflect.clazz
									.getConstructor();
							List<T> list = new ArrayList<T>();
							for (int i = 0; i < ja.length(); i++) {
								@SuppressWarnings("unchecked")
								T ma = (T) cons.newInstance();
								// An element that is not a JSON object throws JSONException, which
								// turns the whole response into a parse-error result.
								ma.parseFromJSON(ja.getJSONObject(i));
								list.add(ma);
							}
							result.list = list;
							if (list.size() > 0) {
								// An empty array yields an empty list with a null entity.
								result.entity = list.get(0);
							}
						} catch (NoSuchMethodException e) {
							Log.e(e);
						} catch (InstantiationException e) {
							Log.e(e);
						} catch (InvocationTargetException e) {
							Log.e(e);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}

			// Only successful responses refresh the last connection time.
			if (result.errCode.equals("")) {
				BaseService.lastConnectTime = System.currentTimeMillis();
			}

			if (result.hasNewRemind != null && result.hasNewRemind) {
				QnApplication.appContext.onHasNewRemind();
			}

			onComplete(result);
		} catch (JSONException e) {
			onComplete(new QnServiceResult<T>("net.result.parse.error",
					"\u65e0\u6cd5\u89e3\u6790\u670d\u52a1\u5668\u8fd4\u56de\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u53ef\u7528\uff01"));
		}
	}

	@Override
	protected void handleFailureMessage(Throwable e) {
		// Host lookup, timeout and connection failures map to the network-error code; anything
		// else is reported as a business error.
		if (e != null
				&& (e instanceof UnknownHostException
						|| e instanceof UnknownServiceException
						|| e instanceof SocketTimeoutException || e instanceof ConnectException)) {
			onComplete(new QnServiceResult<T>("net.network.error", "\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff01"));
		} else {
			e.printStackTrace();
			// The text joins the exception message with its cause's string form when a cause is
			// present.
			onComplete(new QnServiceResult<T>("net.business.error", ""
					+ e.getMessage() + (e.getCause() == null ? "" : e.getCause())));
		}
	}

	protected Object parseResponse(String responseBody) throws JSONException {
		// Reads only the first JSON value of the body and ignores any text after it; subclasses
		// can override this to parse differently.
		return new JSONTokener(responseBody).nextValue();
	}
}
