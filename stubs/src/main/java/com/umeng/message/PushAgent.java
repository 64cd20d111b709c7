// Stand-in for com.umeng.message.PushAgent (Umeng push SDK; plain stand-in fetching pushes from the backend stand-in).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the app's handlers. register() gives this installation its device token (made once and
 * kept in the app's own preferences, so it stays the same on every start) to the callback on the
 * main thread, then fetches the messages queued for that token every second from the push channel
 * of the backend stand-in (POST UMPU_PULL to the app's service URL, the manifest meta-data
 * QN_NT_SERVICE_URL) and delivers each one as the SDK delivers a custom message. Alias calls
 * succeed at once. deliver(UMessage) hands a message to the registered handler's
 * dealWithCustomMessage.
 */
public class PushAgent {
	private static final String PREFS = "umeng_push";
	private static final String KEY_DEVICE_TOKEN = "device_token";
	private static final long POLL_MS = 1000;

	private static PushAgent instance;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;
	private Thread poller;
	/** Set when another Application takes over (the host runs one after another in one process). */
	private volatile boolean stopped;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			if (instance != null) {
				instance.stopped = true;
			}
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void register(final IUmengRegisterCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_DEVICE_TOKEN, null);
		if (token == null) {
			token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
			prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
		}
		final String deviceToken = token;
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(deviceToken);
			}
		});
		final String serviceUrl = serviceUrl();
		if (poller != null || serviceUrl == null) {
			return;
		}
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stopped) {
					try {
						Thread.sleep(POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
					for (final String custom : fetch(serviceUrl, deviceToken)) {
						main.post(new Runnable() {
							@Override
							public void run() {
								if (!stopped) {
									UMessage msg = new UMessage();
									msg.custom = custom;
									deliver(msg);
								}
							}
						});
					}
				}
			}
		}, "umeng-push");
		poller.setDaemon(true);
		poller.start();
	}

	/** The app's service URL from its manifest meta-data, null when it has none. */
	private String serviceUrl() {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.getString("QN_NT_SERVICE_URL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Takes the messages queued for the token; none when the server cannot be reached. */
	private static List<String> fetch(String serviceUrl, String deviceToken) {
		List<String> list = new ArrayList<String>();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serviceUrl + "UMPU_PULL").openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(("deviceToken=" + URLEncoder.encode(deviceToken, "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONArray custom = new JSONObject(body.toString("UTF-8")).optJSONArray("custom");
			for (int i = 0; custom != null && i < custom.length(); i++) {
				list.add(custom.getString(i));
			}
		} catch (Exception e) {
			// Nothing fetched this round (no server yet, or no answer): the next round asks again.
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return list;
	}

	public void onAppStart() {
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
		this.notificationClickHandler = notificationClickHandler;
	}

	public void addExclusiveAlias(String alias, String type, UTrack.ICallBack callback) {
		callback.onMessage(true, "");
	}

	public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
		callback.onMessage(true, "");
	}

	/**
	 * Delivers a custom push message to the registered message handler, on the calling thread.
	 * Does nothing while no handler is set.
	 */
	public void deliver(UMessage msg) {
		if (messageHandler != null) {
			messageHandler.dealWithCustomMessage(context, msg);
		}
	}
}
