/*
 * Creates the app's SQLite database through QnDbHelper and loads the raw area resource into it on
 * creation and on every upgrade.
 */
package cn.beldavel.ihoo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.beldavel.android.db.QnDbHelper;
import cn.beldavel.android.log.Log;
import cn.beldavel.ihoo.R;

public class IHooDbHelper extends QnDbHelper {

	public IHooDbHelper(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		Log.e("onCreate:");
		initTableData(db, R.raw.area);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.e("oldVersion:" + oldVersion);
		// From version 11 or below, e.g. 10 to 13, every table is dropped and rebuilt; from 12
		// upward the tables are kept.
		if (oldVersion<=11) {
			dropAllTables(db);
			onCreate(db);
		}
		initTableData(db, R.raw.area);
	}

}
