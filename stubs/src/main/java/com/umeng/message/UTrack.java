// Stand-in for com.umeng.message.UTrack (Umeng push SDK; plain stand-in, no statistics are sent).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	/** Result of an alias call. */
	public interface ICallBack {
		void onMessage(boolean isSuccess, String message);
	}

	private UTrack() {
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	/** Click statistics: nothing to report to. */
	public void trackMsgClick(UMessage msg) {
	}
}
