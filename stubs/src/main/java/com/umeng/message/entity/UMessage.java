// Stand-in for com.umeng.message.entity.UMessage (Umeng push SDK; plain stand-in).
package com.umeng.message.entity;

import java.util.Map;

/**
 * One push message; the app reads custom (its JSON payload).
 */
public class UMessage {
	public String custom;
	public String title;
	public String text;
	public Map<String, String> extra;
}
