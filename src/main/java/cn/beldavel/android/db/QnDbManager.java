/*
 * Shares one writable database across callers, opened through a helper chosen in settings and
 * closed when the last user releases it.
 */
package cn.beldavel.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.beldavel.android.service.SettingService;

import java.lang.reflect.Constructor;

public class QnDbManager {
	private QnDbHelper qnDbHelper;
	private SQLiteDatabase mDB = null;
	private int dataBaseUseingCount = 0;

	public QnDbManager(Context context) {
		// 获得数据库帮助类名称
		String dbHelperClass = SettingService.getDBHelperClass(context);
		// With no class name set, the default helper is used; otherwise the named class needs a
		// public Context constructor and must extend QnDbHelper, and any failure becomes an
		// IllegalStateException.
		if (dbHelperClass == null || dbHelperClass.equals("")) {
			qnDbHelper = new QnDbHelper(context);
		} else {
			// 通过自定义的助手类构造实例
			try {
				Class<?> helperClass = Class.forName(dbHelperClass);
				Constructor<?> dbHelperCtor = helperClass.getConstructor(Context.class);
				qnDbHelper = (QnDbHelper) dbHelperCtor.newInstance(context);
			} catch (Exception creatHelperException) {
				IllegalStateException ise = new IllegalStateException(
						"Could not create helper instance for class " + dbHelperClass,
						creatHelperException);
				throw ise;
			}
		}
	}

	public SQLiteDatabase getDB() {
		return mDB;
	}

	/**
	 * Each call counts one more user; only the first call opens the database.
	 */
	public synchronized SQLiteDatabase openDB() {
		dataBaseUseingCount++;
		if (mDB != null) {
			return mDB;
		} else {
			mDB = qnDbHelper.getWritableDatabase();
			return mDB;
		}
	}

	/**
	 * Closes only when the count falls to zero; extra calls leave the count at zero.
	 */
	public synchronized void closeDB() {
		if (dataBaseUseingCount > 0) {
			dataBaseUseingCount--;
		}
		if (mDB != null && dataBaseUseingCount <= 0) {
			dataBaseUseingCount = 0;
			mDB.close();
			mDB = null;
		}
	}
}
