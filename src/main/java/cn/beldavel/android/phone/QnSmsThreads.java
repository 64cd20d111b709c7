package cn.beldavel.android.phone;

import android.content.Context;
import android.provider.Telephony;

/**
 * 短信会话（thread），列名见 ThreadsColumns
 */
public final class QnSmsThreads implements ThreadsColumns {

	private QnSmsThreads() {
	}

	/**
	 * 取得与该号码的会话ID，没有时由系统新建
	 */
	public static long getOrCreateThreadId(Context context, String recipient) {
		return Telephony.Threads.getOrCreateThreadId(context, recipient);
	}
}
