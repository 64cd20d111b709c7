/*
 * Wraps android.util.Log with static verbose, info, warn, debug and error helpers that write only
 * while the shared isDebug flag is true. The single-message forms use the fixed default tag, and
 * the Throwable forms go through the three-argument error call with the throwable's own message.
 */
package cn.beldavel.android.log;

/**
 * Tips for Android's Logger.
 * 
 * @see android.util.Log
 * 
 */
public class Log {

	public static final String DEFAULT_LOG_TAG = "BeldaVel";

	/**
	 * Starts false, so every helper stays silent until some caller sets it true; it is read on
	 * each call, so a change takes effect at once.
	 */
	public static boolean isDebug;

	public static void v(String msg) {
		if (isDebug) {
			android.util.Log.v(DEFAULT_LOG_TAG, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (isDebug) {
			android.util.Log.v(tag, msg, tr);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			android.util.Log.i(DEFAULT_LOG_TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isDebug) {
			android.util.Log.i(tag, msg, tr);
		}
	}

	public static void w(String msg) {
		if (isDebug) {
			android.util.Log.w(DEFAULT_LOG_TAG, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isDebug) {
			android.util.Log.w(tag, msg, tr);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			android.util.Log.d(DEFAULT_LOG_TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isDebug) {
			android.util.Log.d(tag, msg, tr);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			// Replaces a null message with a placeholder; only this single-argument error form
			// does so, and the tagged forms pass the message through unchanged.
			if (msg == null) {
				msg = "[null]";
			}
			android.util.Log.e(DEFAULT_LOG_TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isDebug) {
			android.util.Log.e(tag, msg, tr);
		}
	}

	public static void e(Exception e) {
		if (isDebug) {
			e(DEFAULT_LOG_TAG, e.getMessage(), e);
		}
	}

	public static void e(Throwable t) {
		if (isDebug) {
			e(DEFAULT_LOG_TAG, t.getMessage(), t);
		}
	}

	public static void e(String tag, Exception e) {
		if (isDebug) {
			e(DEFAULT_LOG_TAG, tag, e);
		}
	}
}
