/*
 * Carries a success result or failure text to onSuccess or onFailure. Sends are posted through an
 * Android Handler when the object was built on a thread with a Looper, so the callbacks run on
 * that thread. Otherwise handleMessage runs at once on the sending thread.
 */
package cn.beldavel.android.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.util.ViewUtils;

public class QnSimpleTaskHandler {

	/**
	 * Without a Looper the handler field stays null, and sendMessage and obtainMessage use their
	 * direct paths.
	 */
	public QnSimpleTaskHandler() {
		// Set up a new Handler if created by a thread with a Looper
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					QnSimpleTaskHandler.this.handleMessage(msg);
				}
			};
		}
	}

	public void onSuccess(Object result) {
	}

	/**
	 * Shows the message as a toast and hides the current activity's loading indicator if it is
	 * showing.
	 */
	public void onFailure(String message) {
		ViewUtils.showToast(message);
		if (BaseActivity.currentActivity.isLoading()) {
			BaseActivity.currentActivity.hideLoading();
		}
	}

	// These methods can be overridden if you want to take specific actions
	// for each message case

	protected void handleSuccessMessage(Object result) {
		onSuccess(result);
	}

	protected void handleFailureMessage(String message) {
		onFailure(message);
	}

	public void sendSuccessMessage(Object response) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, response));
	}

	public void sendFailureMessage(String message) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, message));
	}

	private static final int SUCCESS_MESSAGE = 0;
	private static final int FAILURE_MESSAGE = 1;

	private Handler handler;

	/**
	 * Any what value other than the two constants is ignored.
	 */
	protected void handleMessage(Message msg) {
		Object response;

		switch (msg.what) {
		case SUCCESS_MESSAGE:
			response = msg.obj;
			handleSuccessMessage(response);
			break;
		case FAILURE_MESSAGE:
			response = msg.obj;
			handleFailureMessage((String) response);
			break;
		}
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	/**
	 * With a Handler the Message comes from its pool and targets that Handler. Without one a plain
	 * Message is filled in by hand.
	 */
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}
}
