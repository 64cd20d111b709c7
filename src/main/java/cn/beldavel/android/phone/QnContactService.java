/*
 * Static helpers that read the phone's contacts, start the system contact, dialer and messaging
 * screens, and send SMS messages. The lookup methods query contact data rows through
 * QnContactDBService or a ContentResolver and turn them into number maps, QnContact lists,
 * QnContactGroup lists or name/id pairs. getContactsByParameter collects contact ids and hands
 * them to getContactsByIds, which calls getContact once per row. Every show* method builds an
 * implicit intent, pins it to the first matching activity and starts it. sendSMS and resendSMS
 * store or load a message through QnSmsService, send it in parts, and report one combined sent
 * result through per-message broadcast receivers that unregister themselves.
 */
package cn.beldavel.android.phone;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QnContactService {
	public static final String[] sms_projection = new String[] { "_id", "thread_id",
																"address", "person", "body", "date",
																"type",
																"read",
																"protocol",
																"status",
																"service_center" };

	public static final String[] callLog_projection = new String[] { "_id", "number", "name", "type",
																	"date", "new", "duration" };
	public static final String[] contact_projection = new String[] { "_id", "display_name",
																	"number" };
	/**
	 * Columns read by getGroupList: group row id and group title.
	 */
	public static final String[] group_projection = new String[] { "_id", "title" };
	public static final int UPDATE_POSITION = 18;
	public static final int LIMIT = 40;

	/**
	 * 得到手机通讯录联系人信息
	 */
	/** 联系人 get person */
	public static HashMap<String, String> getContact(Context context, boolean isNumber) {
		// Both maps use the same phone-number keys: one maps to the contact id, the other to the
		// display name, and isNumber picks which one is returned.
		HashMap<String, String> contactHashMap = new HashMap<String, String>();
		HashMap<String, String> contactHashNameMap = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = QnContactDBService.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null, null, null, null,
											context);
			if (cursor.moveToFirst()) /* 将光标移动到开头 */
			{
				do {
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));// 获得联系人ID号
					// replaceFirst drops only the first space, so "A B C" becomes "AB C".
					String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).replaceFirst(" ", "");// 获得联系人名字
					String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));// 获得联系人电话
					// The "+86" prefix is cut so that "+8612345678901" and "12345678901" share one
					// key; a later row with the same key overwrites the earlier entry.
					if (phoneNumber.startsWith("+86")) {
						contactHashMap.put(phoneNumber.substring(3), contactId);
						contactHashNameMap.put(phoneNumber.substring(3), displayName);
					}
					else {
						contactHashMap.put(phoneNumber, contactId);
						contactHashNameMap.put(phoneNumber, displayName);
					}
				} while (cursor.moveToNext());// 将光标移动到下一行
			}
		}
		catch (Exception e) {
			// Any failure, including a null number or name, ends the scan; whatever was collected
			// before it is still returned.
			Log.e(e.getMessage());
			ViewUtils.showToast("查询数据错误");
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		if (isNumber)
			return contactHashMap;
		else
			return contactHashNameMap;
	}

	/**
	 * 得到联系人数量，指定分组时按联系人ID去重
	 */
	public static int getContactSize(Uri uri,String selection,String[] selectionArgs,String sortOrder,Context context,QnContactGroup group) {
		// Without a group this stays the raw row count, which counts one row per data entry.
		int nRet = 0;
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(uri,null,selection,selectionArgs, sortOrder);
			nRet = cursor.getCount();
			// With a group, rows are reduced to distinct contact ids: three membership rows for
			// two contacts give 2. An empty cursor keeps getCount's 0.
			if(group !=null){
				if (cursor.moveToFirst()) /* 将光标移动到开头 */
				{
					Set<String> idStrs = null;
					do {
						if(idStrs== null)
							idStrs = new HashSet<String>();
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));// 获得联系人ID号
						idStrs.add(contactId);
					} while (cursor.moveToNext());// 将光标移动到下一行
					nRet = idStrs.size();
				}
			}
			cursor.close();
		}
		catch (Exception e) {
			Log.e(e.getMessage());
			ViewUtils.showToast("查询数据错误");
		}
		return nRet;
	}

	/**
	 * 得到手机通讯录联系人信息
	 */
	/** 联系人 get person */
	public static List<QnContact> getContact(String selection,String[] selectionArgs,String sortOrder,Context context) {
		List<QnContact> contactList = new ArrayList<QnContact>();
		Cursor cursor = null;
		try {
			cursor = QnContactDBService.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,selection,selectionArgs,sortOrder,context);
			if (cursor.moveToFirst()) /* 将光标移动到开头 */
			{
				do {
					QnContact contact = new QnContact();
					contact.contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));// 获得联系人ID号
					contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).replaceFirst(" ", "");// 获得联系人名字
					contact.phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));// 获得联系人电话
					contact.isSelected = false;
					// Keeps only the first row seen for each contact id, so a contact with several
					// numbers appears once with its first number; the check scans the whole list
					// for every row.
					if (contactList.size() > 0) {
						Boolean isExist = false;
						for (QnContact com : contactList) {
							if (com.contactId.equals(contact.contactId)) {
								isExist = true;
							}
						}
						if (isExist) {
							// In a do-while, continue jumps to the moveToNext() condition, so the
							// loop still advances past the skipped row.
							continue;
						}
					}
					contactList.add(contact);
				} while (cursor.moveToNext());// 将光标移动到下一行
			}
			cursor.close();
		}
		catch (Exception e) {
			Log.e(e.getMessage());
			ViewUtils.showToast("查询数据错误");
		}
		return contactList;
	}
	/**
	 * 获得联系人
	 * 
	 * @param contactId
	 * @param phoneNumber
	 * @param context
	 * @return contactName, contactId
	 */
	public static String[] getPersonName(String contactId, String phoneNumber, Context context) {
		String[] contacts = new String[2];
		// Matches data rows by contact id, by the full number, or by its last 11 digits:
		// "+8612345678901" has 14 characters, so the third argument is "12345678901". Shorter
		// numbers are passed unchanged.
		Cursor cursor = QnContactDBService.query(ContactsContract.Data.CONTENT_URI,null,
												"contact_id = ? or data1 = ? or data1 = ?",
												new String[] { String.valueOf(contactId), phoneNumber,
														(phoneNumber.length() > 11 ? phoneNumber.substring(phoneNumber.length() - 11, phoneNumber.length()) : phoneNumber) },
												null,
												context);
		try {
			// Only the first matching row is read; when nothing matches, both array elements stay
			// null.
			if (cursor.moveToFirst()) {
				contacts[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				contacts[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
			}
		}
		finally {
			cursor.close();
		}
		return contacts;
	}

	/**
	 * 获得联系人
	 * 
	 * @param phoneNumber
	 * @param context
	 * @return contactName, contactId
	 */
	public static String[] getPersonName(String phoneNumber, Context context) {
		// Uses the provider's phone-lookup filter on the number instead of comparing data1 text.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
									phoneNumber);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
													ContactsContract.Data.CONTACT_ID }, null,
								null, null);
		String[] contacts = new String[2];
		try {
			if (cursor.moveToFirst()) {
				contacts[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				contacts[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
			}
		}
		finally {
			cursor.close();
		}
		return contacts;
	}

	/* 获得联系人photo */
	public static Bitmap getBitmap(String contactId, ContentResolver cr) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		// Long.parseLong throws NumberFormatException when contactId is not numeric.
		Uri contactUri = ContentUris.withAppendedId(uri, Long.parseLong(contactId));
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		return BitmapFactory.decodeStream(input);
	}

	/*
	 * 调起发送短信页面
	 */
	public static void showSendSms(String phoneNumber, String sendContent, Context context) {
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
		// The "sms_body" extra prefills the message text in the messaging app.
		sms.putExtra("sms_body", sendContent);
		context.startActivity(sms);
	}

	/**
	 * 手机上的联系人组
	 * 
	 * @param context
	 * @return
	 */
	public static List<QnContactGroup> getGroupList(Context context) {
		List<QnContactGroup> smsList = new ArrayList<QnContactGroup>();
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();
		// Only groups whose DELETED flag is 0 are read.
		cursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
								group_projection,
								ContactsContract.Groups.DELETED + "=0",
								null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					QnContactGroup group = new QnContactGroup();
					group.groupId = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
					group.groupTitle = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
					String temp = group.groupTitle.trim().toLowerCase();
					// Groups titled "my contacts" or "starred in android", compared trimmed and
					// lower-case, are left out; continue goes to the moveToNext() check.
					if (temp.equals("my contacts") || temp.equals("starred in android")) {
						continue;
					}
					group.contactIds = "";
					// Counts membership rows whose DATA1 equals this group's id; passing the group
					// makes getContactSize count distinct contact ids instead of rows.
					group.count = getContactSize(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND "
							+ ContactsContract.Data.DATA1 + " = " + group.groupId, null, null,context, group);
					smsList.add(group);
				} while (cursor.moveToNext());
			}
		}
		finally {
			cursor.close();
		}
		return smsList;
	}

	/**
	 * 查询联系人列表
	 * 
	 * @param selection
	 *            查询条件
	 * @return
	 */
	public static List<QnContact> getContactsByParameter(String selection,String[] selectionArgs,String sortOrder,Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,null,selection,selectionArgs,sortOrder);
		// Builds a comma-separated id list: rows with ids 3, 7 and 3 give "3,7,3". The comma is
		// added only once something is already appended.
		StringBuffer idStr = new StringBuffer();
		try {
			if (cursor.moveToFirst()) {
				do {
					// 获得联系人ID
					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					if (idStr.length() > 0) {
						id = "," + id;
					}
					idStr.append(id);
				} while (cursor.moveToNext());
			}
		}
		finally {
			cursor.close();
		}
		// The ids go into an IN clause limited to phone rows, so only contacts that have a phone
		// number come back.
		return getContactsByIds(ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND "
				+ ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " in (" + idStr.toString()
				+ ")", null, context);
	}

	public static List<QnContact> getContactsByIds(String selection,String sortOrder,Context context) {
		List<QnContact> contactList = new ArrayList<QnContact>();
		// One row per phone entry of the selected contacts; each row triggers a separate
		// getContact query for that contact id.
		Cursor cursor = context.getContentResolver().query(
														ContactsContract.Data.CONTENT_URI,
														new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID },
														selection, null, sortOrder );
		try {
			// TODO,优化性能
			if (cursor.moveToFirst()) {
				do {
					QnContact contact = new QnContact();
					// 获得联系人ID
					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					List<QnContact> resultList = getContact(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
								+ id, null, sortOrder, context);
					if (!resultList.isEmpty()) {
						// getContact keeps the contact's first number, so a contact with two phone
						// rows is added twice with the same entry.
						contactList.add(resultList.get(0));
					}
				} while (cursor.moveToNext());
			}
		}
		finally {
			cursor.close();
		}
		return contactList;
	}

	/**
	 * Unlike getContact, rows are not de-duplicated and names are not trimmed, so a contact
	 * appears once per phone number.
	 */
	public static List<QnContact> getMultipleMumbersContacts(String selection,String sortOrder,Context context) {
		List<QnContact> contactList = new ArrayList<QnContact>();
		Cursor cursor = context
							.getContentResolver().query(
														ContactsContract.Data.CONTENT_URI,
														new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
																		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
																		ContactsContract.CommonDataKinds.Phone.NUMBER },
														selection, null, sortOrder );
		try {
			// TODO,优化性能
			if (cursor.moveToFirst()) {
				do {
					QnContact contact = new QnContact();
					contact.contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));// 获得联系人ID号
					contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));// 获得联系人名字
					contact.phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));// 获得联系人电话
					contact.isSelected = false;
					contactList.add(contact);
				} while (cursor.moveToNext());
			}
		}
		finally {
			cursor.close();
		}
		return contactList;
	}

	/**
	 * 系统短信界面
	 * 
	 * @param context
	 */
	public static void showNewSms(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		try {
			// Pinning the intent to the first resolved activity makes it start directly instead of
			// showing a chooser; the same pattern is repeated in the show* methods below.
			PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if(resolveInfos.size() > 0){
                ResolveInfo resolveInfo = resolveInfos.get(0);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
		}
		catch (Exception e) {
			Log.e(e.getMessage());
		}
		// Runs even when the lookup failed or found nothing; with no handler, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(intent);
	}

	/**
	 * 系统短信界面
	 * 
	 * @param phoneNumber
	 * @param context
	 */
	public static void showSmsInfo(String phoneNumber, Context context) {
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if(resolveInfos.size() > 0){
                ResolveInfo resolveInfo = resolveInfos.get(0);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
		}
		catch (Exception e) {
			Log.e(e.getMessage());
		}
		context.startActivity(intent);
	}

	/**
	 * 系统dial界面
	 * 
	 * @param phoneNumber
	 * @param context
	 */
	public static void showDial(String phoneNumber, Context context) {
		Uri uri = Uri.parse("tel:" + phoneNumber);
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		try {
			PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if(resolveInfos.size() > 0){
                ResolveInfo resolveInfo = resolveInfos.get(0);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
		}
		catch (Exception e) {
			Log.e(e.getMessage());
		}
		context.startActivity(intent);
	}

	/**
	 * 系统call info界面
	 * 
	 * @param context
	 */
	public static void showCallInfo(Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL_BUTTON);
		try {
			PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if(resolveInfos.size() > 0){
                ResolveInfo resolveInfo = resolveInfos.get(0);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
		}
		catch (Exception e) {
			Log.e(e.getMessage());
		}
		context.startActivity(intent);
	}

	/**
	 * 系统联系人详情界面
	 * 
	 * @param contactId
	 * @param context
	 */
	public static void showContactInfo(String contactId, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Long.valueOf is outside the try, so a non-numeric contactId throws NumberFormatException
		// before any intent is started.
		Uri contactkUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.valueOf(contactId));
		intent.setData(contactkUri);
		try {
			PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if(resolveInfos.size() > 0){
                ResolveInfo resolveInfo = resolveInfos.get(0);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
		}
		catch (Exception e) {
			Log.e(e.getMessage());
		}
		context.startActivity(intent);
	}

	/**
	 * 系统addcontact界面
	 * 
	 * @param phoneNumber
	 * @param context
	 */
	public static void showAddContact(String phoneNumber, Context context) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		// Each setType call replaces the previous type, so the intent carries only this last type.
		intent.setType("vnd.android.cursor.dir/raw_contact");
		// With a null number, the insert screen opens without a prefilled phone.
		if (phoneNumber != null) {
			intent.putExtra("phone", phoneNumber);
		}
		try {
			PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if(resolveInfos.size() > 0){
                ResolveInfo resolveInfo = resolveInfos.get(0);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
		}
		catch (Exception e) {
			Log.e(e.getMessage());
		}
		context.startActivity(intent);
	}
	/**
	 * 系统联系人列表界面
	 * 
	 * @param context
	 */
	public static void showAddGroup(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Contacts.People.CONTENT_URI);
		try {
			PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if(resolveInfos.size() > 0){
                ResolveInfo resolveInfo = resolveInfos.get(0);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
		}
		catch (Exception e) {
			Log.e(e.getMessage());
		}
		context.startActivity(intent);
	}

	/* 发送短信 send sms */
	public static Uri sendSMS(String strNumber, String strContent, String not_send/* person */,
							Long not_use/* date */, final Context context,
							final QnServiceHandler<BaseDomain<?>> handler
	) {
		// The message is written to the SMS store before sending; the returned uri identifies that
		// row for the later type update and the callback.
		final Uri uri = QnSmsService.insertSms(strNumber,strContent,not_send.toString(),not_use, context);
		// The row id in the action names keeps receivers of concurrent sends apart.
		final String SMS_SENT_ACTION = "SMS_SENT_" + uri.getLastPathSegment();
		final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_" + uri.getLastPathSegment();
		// Sent results are counted across parts, keeping the last failure code.
		final int partCount = SmsManager.getDefault().divideMessage(strContent).size();
		// sentState[0] counts sent callbacks and sentState[1] holds the last non-OK result code,
		// starting at RESULT_OK.
		final int[] sentState = new int[] { 0, Activity.RESULT_OK };
		// Shared holder so either receiver can see whether the delivery receiver is still
		// registered.
		final BroadcastReceiver[] deliverHolder = new BroadcastReceiver[1];
		// 短信发送结果
		BroadcastReceiver SentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				String smsType = "5";/* 发送失败 */
				int resultCode = getResultCode();
				if (resultCode != Activity.RESULT_OK)
					sentState[1] = resultCode;
				// The result is handled only on the callback for the last part: with 3 parts where
				// part 2 reports RESULT_ERROR_RADIO_OFF, the third callback sees that code and
				// reports failure.
				if (++sentState[0] < partCount)
					return;
				resultCode = sentState[1];
				// Codes not listed here keep the default "5", so any non-OK code counts as
				// failure.
				switch (resultCode) {
					case Activity.RESULT_OK:
						smsType = "2";/* 发送成功 */
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						smsType = "5";/* 发送失败 */
						break;
				}
				if (handler != null) {
					QnServiceResult result = new QnServiceResult();
					// The callback gets the message uri in errMsg and an empty errCode on success,
					// or the numeric result code as a string on failure.
					result.errMsg = uri.toString();
					result.errCode = smsType.equals("2")?"":Integer.toString(resultCode);
					handler.onComplete(result);

				}
				else if (smsType.equals("2")) {
					ViewUtils.showToast("短信发送成功！");
				}
				else {
					ViewUtils.showToast("短信发送失败！");
				}
				if(!smsType.equals("2")){/*发送失败的标记为失败*/
					QnSmsService.updateDate(uri,"type",smsType,null,null,context);
					
				}
				// The sent receiver unregisters itself after the result of the last part, and
				// the delivery receiver is released with it if still registered.
				context.unregisterReceiver(this);
				if (deliverHolder[0] != null) {
					context.unregisterReceiver(deliverHolder[0]);
					deliverHolder[0] = null;
				}
			}
		};
		// 短信送达结果
		BroadcastReceiver DeliverReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Only the first delivery report is handled; clearing the holder stops the sent
				// receiver from unregistering this receiver a second time, which would throw
				// IllegalArgumentException.
				getResultCode();
				if (deliverHolder[0] != null) {
					deliverHolder[0] = null;
					context.unregisterReceiver(this);
				}
			}
		};
		// Both receivers are registered before any part is sent, so no early result is missed.
		context.registerReceiver(SentReceiver, new IntentFilter(SMS_SENT_ACTION));
		context.registerReceiver(DeliverReceiver, new IntentFilter(SMS_DELIVERED_ACTION));
		deliverHolder[0] = DeliverReceiver;
		// Request code 0 and the same action give one PendingIntent that every part reuses, which
		// is why sent callbacks are counted rather than told apart.
		PendingIntent SentPI = PendingIntent.getBroadcast(context, 0,
				new Intent(SMS_SENT_ACTION), 0);
		PendingIntent DeliverPI = PendingIntent.getBroadcast(context, 0,
				new Intent(SMS_DELIVERED_ACTION), 0);
		// 拆分短信内容（手机短信长度限制）
		SmsManager smsManager = SmsManager.getDefault();
		{
			List<String> divideContents = smsManager.divideMessage(strContent);
			for (String text : divideContents) {
				// Each part is sent separately; the count of parts matches partCount because both
				// come from divideMessage on the same text.
				smsManager.sendTextMessage(strNumber, null, text, SentPI, DeliverPI);
			}
		}
		// Returns as soon as the parts are queued, before any sent or delivery result arrives.
		return uri;
	}

	/* 重发短信 resend sms */
	public static Uri resendSMS(String strID, final Context context,
			final QnServiceHandler<BaseDomain<?>> handler
) {
		final Uri uri = Uri.parse("content://sms/".toString() + strID);
		// Loads the stored message by row id to reuse its body and number.
		final List<QnSms> smsList = QnSmsService.getSmsInPhone("content://sms/".toString(),"_id = ?",new String[]{strID}, null, context);
		// Resending runs only when exactly one row exists and its type is 5, the value sendSMS
		// writes for a failed send.
		if(smsList!=null && smsList.size() == 1 && smsList.get(0).smsType==5)
		{
			
		final String SMS_SENT_ACTION = "SMS_SENT_" + strID;
		final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_" + strID;
		// Sent results are counted across parts, keeping the last failure code.
		final int partCount = SmsManager.getDefault().divideMessage(smsList.get(0).smsBody).size();
		final int[] sentState = new int[] { 0, Activity.RESULT_OK };
		final BroadcastReceiver[] deliverHolder = new BroadcastReceiver[1];
		// 短信发送结果
		BroadcastReceiver SentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				String smsType = "5";/* 发送失败 */
				int resultCode = getResultCode();
				if (resultCode != Activity.RESULT_OK)
					sentState[1] = resultCode;
				if (++sentState[0] < partCount)
					return;
				resultCode = sentState[1];
				switch (resultCode) {
					case Activity.RESULT_OK:
						smsType = "2";/* 发送成功 */
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						smsType = "5";/* 发送失败 */
						break;
				}
				if (handler != null) {
					QnServiceResult result = new QnServiceResult();
					result.errMsg = uri.toString();
					result.errCode = smsType.equals("2")?"":Integer.toString(resultCode);
					handler.onComplete(result);

				}
				else if (smsType.equals("2")) {
					ViewUtils.showToast("短信发送成功！");
				}
				else {
					ViewUtils.showToast("短信发送失败！");
				}
				// Only success changes the row, setting its type to "2"; a failed resend leaves
				// type 5 so it can be retried.
				if(smsType.equals("2")){/*发送失败的不进行更新*/
					QnSmsService.updateDate(uri,"type",smsType,null,null,context);
					
				}
				context.unregisterReceiver(this);
				if (deliverHolder[0] != null) {
					context.unregisterReceiver(deliverHolder[0]);
					deliverHolder[0] = null;
				}
			}
		};
		// 短信送达结果
		BroadcastReceiver DeliverReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				getResultCode();
				if (deliverHolder[0] != null) {
					deliverHolder[0] = null;
					context.unregisterReceiver(this);
				}
			}
		};
		context.registerReceiver(SentReceiver, new IntentFilter(SMS_SENT_ACTION));
		context.registerReceiver(DeliverReceiver, new IntentFilter(SMS_DELIVERED_ACTION));
		deliverHolder[0] = DeliverReceiver;
		PendingIntent SentPI = PendingIntent.getBroadcast(context, 0,
				new Intent(SMS_SENT_ACTION), 0);
		PendingIntent DeliverPI = PendingIntent.getBroadcast(context, 0,
				new Intent(SMS_DELIVERED_ACTION), 0);
		// 拆分短信内容（手机短信长度限制）
		SmsManager smsManager = SmsManager.getDefault();
		{
			List<String> divideContents = smsManager.divideMessage(smsList.get(0).smsBody);
			for (String text : divideContents) {
				smsManager.sendTextMessage(smsList.get(0).phoneNumber, null, text, SentPI, DeliverPI);
			}
		}
		}
		else {
			// A missing, duplicate or non-failed message is reported as "smsId invalid." together
			// with the uri, and nothing is sent.
			if (handler != null) {
				QnServiceResult result = new QnServiceResult();
				result.errMsg = uri.toString();
				result.errCode = "smsId invalid.";
				handler.onComplete(result);
			}
			else {
				ViewUtils.showToast("短信重发失败！");

			}
		
		}
		return uri;
	}

	/*
	 * 调起call应用
	 */
	/* 拨打电话 call phone */

	public static void call(String phoneNumber, Context context) {
		// ACTION_CALL places the call at once without the dialer screen and needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		context.startActivity(intent);
	}

	private boolean isPhoneNumber(String num) {
		String regex = "^\\(?(\\d{11})\\)[ DISCUZ_CODE_2 ]quot";
		String regex1 = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})[ DISCUZ_CODE_2 ]quot";
		String regex2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})[ DISCUZ_CODE_2 ]quot";
		Pattern p = Pattern.compile(regex);
		Pattern p1 = Pattern.compile(regex1);
		Pattern p2 = Pattern.compile(regex2);
		Matcher m = p.matcher(num);
		Matcher m1 = p1.matcher(num);
		Matcher m2 = p2.matcher(num);
		// matches() requires the whole string to fit a pattern; true when any one of the three
		// does.
		if (m.matches() || m1.matches() || m2.matches()) {
			return true;
		}
		return false;
	}
}
