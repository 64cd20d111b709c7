/*
 * Static helpers over the Android SMS and MMS content providers. They read message rows and
 * conversation threads into QnSms objects, turn recipient id lists into phone numbers and contact
 * names, and insert, update and delete messages. Most queries go through QnContactDBService.query,
 * while getPersonNameByIds and the write methods use the context's ContentResolver directly. A
 * typical path is getSmsList for the thread list, whose comma-separated recipientIds then feed
 * getPersonNameByIds for display. Each method opens its own cursor, and no mutable state is shared
 * between calls; only the URI constants and the column projection are common.
 */
package cn.beldavel.android.phone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 短信操作信息类
 * 
 */
public class QnSmsService {
	public static final int LIMIT = 20;
	/**
	 * 短信
	 */
	public static final String SMS_URI_ALL = "content://sms/";
	/**
	 * 已收地址
	 */
	public static final String SMS_URI_ADDRESSES = "content://mms-sms/canonical-addresses";
	/**
	 * 收件箱
	 */
	public static final String SMS_URI_INBOX = "content://sms/inbox";
	/**
	 * 发送
	 */
	public static final String SMS_URI_SEND = "content://sms/sent";
	/**
	 * 草稿
	 */
	public static final String SMS_URI_DRAFT = "content://sms/draft";
	/**
	 * 发送失败
	 */
	public static final String SMS_URI_FAIL = "content://sms/failed";
	/**
	 *会话thread
	 */
	public static final String SMS_URI_THREADS = "content://mms-sms/conversations?simple=true";
	public static final int UPDATE_POSITION = 10;
	/**
	 *彩信草稿
	 */
	public static final String MMS_URI_DRAFT = "content://mms-sms/draft";
	/**
	 *彩信未发送
	 */
	public static final String MMS_URI_UNSEND = "content://mms-sms/undelivered";
	/**
	 * 短信表字段名称
	 */
	public static final String[] sms_projection = { "_id", "thread_id", "address", "person", "body", "date", "type",
			"read", "protocol", "status", "service_center" };

	/**
	 * 返回 移动通信地址号码 <_id,address>
	 * 
	 * @return HashMap<String, String> <_id,address>
	 */
	public static HashMap<String, String> getContact(Context mContext) {
		// Maps each canonical-address _id to its address string; if an exception occurs, the map
		// is returned holding whatever rows were read before the failure.
		HashMap<String, String> address = new HashMap<String, String>();
		Cursor cur = null;
		try {
			cur = QnContactDBService.query(Uri.parse(SMS_URI_ADDRESSES), null, null, null, null, mContext);
			if (cur.moveToFirst()) {
				do {
					address.put(cur.getString(cur.getColumnIndex("_id")),
							cur.getString(cur.getColumnIndex("address")));
				} while (cur.moveToNext());
			}
			// The catch only logs and shows a toast; the cursor is closed in finally.
		} catch (Exception ex) {
			Log.e( ex.getMessage());
			ViewUtils.showToast("查询数据错误");
		} finally {
			if (cur != null)
				cur.close();
		}
		return address;
	}

	/**
	 * 查询手机短信信息列表
	 * 
	 * @param uri
	 *            查询地址 wherlist 查询条件 parms 条件参数 sortOrder 排序
	 * @return
	 */
	public static List<QnSms> getSmsInPhone(String uri, String wherlist, String[] parms, String sortOrder,
			Context mContext) {
		// Fills one QnSms per row; an empty list comes back when nothing matches or the query
		// throws SQLiteException, while other exceptions propagate after the finally block closes
		// the cursor.
		List<QnSms> ok = new ArrayList<QnSms>();

		Cursor cur = null;
		try {
			cur = QnContactDBService.query(Uri.parse(uri), sms_projection, wherlist, parms, sortOrder, mContext);
			if (cur.moveToFirst()) {
				do {
					QnSms phoneOrMail = new QnSms();
					// These positional reads rely on sms_projection order, 0 for _id through 10
					// for service_center, so reordering that array silently shifts every field.
					phoneOrMail.smsId = cur.getString(0);
					phoneOrMail.smsThreadId = cur.getString(1);
					phoneOrMail.phoneNumber = cur.getString(2);
					phoneOrMail.person = cur.getString(3);
					phoneOrMail.smsBody = cur.getString(4);
					// The date column holds epoch milliseconds as text, e.g. "1000" becomes one
					// second after the epoch; a null and the literal string "null" both count as
					// missing. Then date_sent is tried, but only if the cursor has that column,
					// and finally the current time is used.
					if (cur.getString(5) != null && !cur.getString(5).equals("null")) {
						phoneOrMail.date = new Date(Long.parseLong(cur.getString(5)));
					} else {
						if (cur.getColumnIndex("date_sent") >= 0 && cur.getString(cur.getColumnIndex("date_sent")) != null
								&& !cur.getString(cur.getColumnIndex("date_sent")).equals("null")) {
							phoneOrMail.date = new Date(Long.parseLong(cur.getString(cur.getColumnIndex("date_sent"))));
						} else {
							phoneOrMail.date = new Date();
						}
					}
					phoneOrMail.smsType = cur.getInt(6);
					phoneOrMail.smsRead = cur.getString(7);
					phoneOrMail.smsProtocol = cur.getString(8);
					phoneOrMail.smsStatus=cur.getString(9);
					phoneOrMail.smsServiceCenter = cur.getString(10);

					
					ok.add(phoneOrMail);
				} while (cur.moveToNext());
			}
		} catch (android.database.sqlite.SQLiteException ex) {
			Log.e(ex.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}
		return ok;
	}

	/**
	 * 返回会话称下的 thread_id
	 * 
	 * @param projection
	 *            项
	 * @param where
	 *            语句
	 */
	public static List<String> getListSize(String projection, String where, Uri uri, Context mContext) {
		try {
			// Collects one column's values from every matching row in cursor order, e.g.
			// projection "thread_id" yields each row's thread id; returns null, not an empty list,
			// when no row matches or any exception occurs.
			Cursor cur = QnContactDBService.query(uri, new String[] { projection }, where, null, null, mContext);
			if (cur.moveToFirst()) {
				List<String> ls = new ArrayList<String>();
				do {
					ls.add(cur.getString(cur.getColumnIndex(projection)));
				} while (cur.moveToNext());
				cur.close();
				return ls;
			}
			cur.close();
		} catch (Exception ex) {
			System.out.println("e:" + ex.getMessage());
		}
		return null;
	}

	/**
	 * 返回数目
	 * 
	 * @param where
	 *            语句
	 */
	public static int getListSize(Uri uri, String where, Context mContext) {
		try {
			// The aggregate is aliased as c so it can be read by name; the result is 0 both for a
			// real count of zero and when the query fails.
			Cursor cur = QnContactDBService.query(uri, new String[] { "count(*) as c" }, where, null, null, mContext);
			if (cur.moveToFirst()) {
				int count = cur.getInt(cur.getColumnIndex("c"));
				cur.close();
				return count;
			}
			cur.close();
		} catch (Exception ex) {
			System.out.println("e:" + ex.getMessage());
		}
		return 0;
	}

	/**
	 * 查询手机短信会话列表
	 * 
	 * @param uri
	 *            查询地址
	 *  where 查询条件
	 * @return
	 */

	public static List<QnSms> getSmsList(String uri, String where, Context mContext) {
		List<QnSms> ok = new ArrayList<QnSms>();
		Cursor cur = null;
		try {
			// A null projection returns every thread column, which the lookups by name below need;
			// each row is a conversation, so smsThreadId comes from the thread _id and smsId stays
			// empty.
			cur = QnContactDBService.query(Uri.parse(uri), null, where, null, null, mContext);
			if (cur.moveToFirst()) {
				do {
					QnSms phoneOrMail = new QnSms();
					phoneOrMail.smsThreadId = cur.getString(cur.getColumnIndex("_id"));
					phoneOrMail.smsId = "";
					String recipientIds = cur.getString(cur.getColumnIndex("recipient_ids"));
					// Recipient ids arrive space-separated, e.g. "2 3" becomes "2,3", the comma
					// form that getPersonNameByIds places inside its in(...) clause.
					phoneOrMail.recipientIds = recipientIds == null ? null : recipientIds.replaceAll(" ", ",");
					// A thread with no snippet gets the placeholder text instead of null.
					phoneOrMail.smsBody = cur.getString(cur.getColumnIndex("snippet")) == null ? "无主题" : cur
							.getString(cur.getColumnIndex("snippet"));
					if (cur.getString(cur.getColumnIndex("date")) != null
							&& !cur.getString(cur.getColumnIndex("date")).equals("null")) {
						phoneOrMail.date = new Date(Long.parseLong(cur.getString(cur.getColumnIndex("date"))));
					} else {
						phoneOrMail.date = new Date();
					}
					phoneOrMail.smsRead = cur.getString(cur.getColumnIndex("read"));

					ok.add(phoneOrMail);
				} while (cur.moveToNext());
			}
		} catch (android.database.sqlite.SQLiteException ex) {
			Log.e(ex.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}
		return ok;
	}

	/**
	 * 转换address id 为号码和联系人名称
	 * 
	 * @param name
	 *            recipient_ids 多个名称使用，分割 如：2,3
	 * @return [0] 号码, [1] 名称
	 */
	public static String[] getPersonNameByIds(String name, Context mContext) {
		// Both slots stay null when no address row matches or the query throws SQLiteException.
		String[] address = new String[2];
		Cursor cur = null;
		try {
			ContentResolver Contact = mContext.getContentResolver();
			cur = Contact.query(Uri.parse(SMS_URI_ADDRESSES), null, "_id in(" + name + ")", null, null);
			if (cur.moveToFirst()) {
				String addressID = null;
				String addressName = null;
				do {
					String thisaddress = cur.getString(cur.getColumnIndex("address"));
					// Example: ids "2,3" whose rows hold 100 (contact A) and 200 (no contact) give
					// [0] "100,200" and [1] "A,200". If 100 also had no contact, the second row
					// first copies addressID into addressName, and both slots become "100,200".
					String[] str = QnContactService.getPersonName("0", thisaddress, mContext);
					// The first row starts the lists. Later rows
					// append ", name" or, if no name exists, the raw number.
					if (addressID == null) {
						if (str != null && str[0] != null) {
							addressName = str[0];
						} else {
							addressName = null;
						}
						addressID = thisaddress;
					} else {
						if (addressName == null || addressName.length() == 0) {
							addressName = addressID;
						}
						if (str != null && str[0] != null) {
							addressName = addressName.concat("," + str[0]);
						} else {
							addressName = addressName.concat("," + thisaddress);
						}
						addressID = addressID.concat("," + thisaddress);
					}

				} while (cur.moveToNext());

				address[0] = addressID;
				address[1] = addressName;
			}
		} catch (android.database.sqlite.SQLiteException ex) {
			Log.e( ex.getMessage());
			ViewUtils.showToast("查询数据错误");
		} finally {
			if (cur != null)
				cur.close();
		}
		return address;
	}

	/**
	 * 添加短信
	 * 
	 * @param address
	 *            接收地址
	 * @param body
	 *            发送短信内容
	 * @param threadId
	 *            会话ID
	 * @param date
	 *            时间戳
	 * @return
	 */
	public static Uri insertSms(String address, String body, String threadId, Long date, Context mContext) {
		// Stores the message as unread with type 2, the provider's sent-message type, matching the
		// sent URI. The returned Uri identifies the new row, and a null date is stored as a null
		// value.
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("read", 0);
		values.put("type", 2);
		values.put("address", address);
		values.put("body", body);
		values.put("thread_id", threadId);
		android.content.ContentResolver resolver = mContext.getContentResolver();
		return resolver.insert(Uri.parse(SMS_URI_SEND), values);
	}

	/**
	 * 更新存回日期
	 * 
	 * @param id
	 *            要更新的Id
	 * @param date
	 *            达到时间戳
	 */
	public static void updateDate(Uri id, String key, String date, String where, String[] args, Context mContext) {
		// This writes any single column: key and date become one value, and where with args narrow
		// which rows under the given Uri change.
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(key, date);
		resolver.update(id, values, where, args);
	}

	/**
	 * 删除短信
	 * 
	 * @param id
	 */
	public static void deleteSms(String id, Context mContext) {
		if (StringUtils.stringIsNotEmpty(id)) {
			ContentResolver resolver = mContext.getContentResolver();
			resolver.delete(Uri.parse(SMS_URI_ALL + id), null, null);
		}
	}
}
