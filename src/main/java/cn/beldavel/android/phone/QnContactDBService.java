package cn.beldavel.android.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 通讯录、短信等 ContentProvider 的查询
 */
public class QnContactDBService {

	/**
	 * 参数同 ContentResolver.query；调用方负责关闭返回的 cursor（可能为 null）
	 */
	public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Context context) {
		return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}
}
