// Stand-in for com.umeng.message.PushAgent (Umeng push SDK; plain stand-in, no push channel).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Holds the app's handlers. Registration never calls back (there is no push server to hand out a
 * device token); alias calls succeed at once. A message is delivered the way the SDK delivers a
 * custom message: deliver(UMessage) hands it to the registered handler's dealWithCustomMessage.
 */
public class PushAgent {
	private static PushAgent instance;

	private Context context;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void register(IUmengRegisterCallback callback) {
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
