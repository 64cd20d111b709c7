/*
 * Builds and maintains the app's SQLite schema from reflected domain metadata held by the
 * application object. onCreate makes one table per persistent domain through createTable, and
 * onUpgrade drops them all and runs onCreate again. initTableData runs SQL statements from a raw
 * resource against an open database. The context given to the constructor must be the
 * QnApplication instance, because each schema pass casts it to reach domainReflectMap.
 */
package cn.beldavel.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.core.reflect.ColumnReflect;
import cn.beldavel.android.core.reflect.DomainReflect;
import cn.beldavel.android.core.reflect.FieldType;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public class QnDbHelper extends SQLiteOpenHelper {
	protected Context appContext;

	public QnDbHelper(Context context) {
		// Database name and version come from settings; when the version passed here is higher
		// than the one stored in the file, SQLiteOpenHelper calls onUpgrade on first open.
		super(context, SettingService.getDBName(context), null, SettingService.getDBVersion(context));
		Log.e("dbversion:" + SettingService.getDBVersion(context));
		appContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		int tableCount = 0;
		for (DomainReflect domainReflect : ((QnApplication) appContext).domainReflectMap.values()) {
			if (!domainReflect.persistent)
				continue;
			createTable(domainReflect, db);
			++tableCount;
		}
		Log.i("Creating " + tableCount + " tables");
	}

	/**
	 * Maps each persistent column to an SQLite type: float and double become FLOAT; integer, byte,
	 * long, both date kinds, boolean and single domain references become INTEGER; string,
	 * character and domain lists become TEXT; bitmaps and byte arrays become BINARY; anything else
	 * becomes TEXT.
	 */
	protected void createTable(DomainReflect domainReflect, SQLiteDatabase db) {
		Map<String, ColumnReflect> columnReflectMap = domainReflect.columnReflectMap;
		ArrayList<String> columns = new ArrayList<String>();
		for (ColumnReflect columnReflect : columnReflectMap.values()) {
			if (!columnReflect.persistent)
				continue;
			StringBuffer sb = new StringBuffer();
			if (columnReflect.fieldType.equals(FieldType.FLOAT)
					|| columnReflect.fieldType.equals(FieldType.DOUBLE)) {
				sb.append(columnReflect.name);
				sb.append(" FLOAT");
			} else if (columnReflect.fieldType.equals(FieldType.INTEGER)
					|| columnReflect.fieldType.equals(FieldType.BYTE)
					|| columnReflect.fieldType.equals(FieldType.LONG)
					|| columnReflect.fieldType.equals(FieldType.DATE)
					|| columnReflect.fieldType.equals(FieldType.SQLDATE)
					|| columnReflect.fieldType.equals(FieldType.BOOLEAN)
					|| columnReflect.fieldType.equals(FieldType.DOMAIN)) {
				sb.append(columnReflect.name);
				sb.append(" INTEGER");
			} else if (columnReflect.fieldType.equals(FieldType.STRING)
					|| columnReflect.fieldType.equals(FieldType.CHARACTER)
					|| columnReflect.fieldType.equals(FieldType.DOMAINS)) {
				sb.append(columnReflect.name);
				sb.append(" TEXT");
			} else if (columnReflect.fieldType.equals(FieldType.BITMAP)
					|| columnReflect.fieldType.equals(FieldType.BYTES)) {
				sb.append(columnReflect.name);
				sb.append(" BINARY");
			} else {
				sb.append(columnReflect.name);
				sb.append(" TEXT");
			}
			if (sb.length() != 0) {
				// A positive length is appended to the type, so a name column of length 32 becomes
				// name TEXT(32).
				if (columnReflect.length > 0) {
					sb.append("(");
					sb.append(columnReflect.length);
					sb.append(")");
				}
				// SQLite allows AUTOINCREMENT only on an INTEGER PRIMARY KEY, so a column named id
				// must come from a field that maps to INTEGER.
				if (columnReflect.name.equals("id"))
					sb.append(" PRIMARY KEY AUTOINCREMENT");
				columns.add(sb.toString());
			}
		}
		String sql = StringUtils.format("CREATE TABLE {0} ({1});", new Object[] { domainReflect.name,
				StringUtils.join(columns, ", ") });
		Log.i(sql);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("onUpgrade");
		// Every persistent table is dropped whatever the old and new versions are, so all stored
		// rows are lost on upgrade.
		dropAllTables(db);
		onCreate(db);
	}

	public void dropAllTables(SQLiteDatabase db) {
		for (DomainReflect domainReflect : ((QnApplication) appContext).domainReflectMap.values()) {
			if (!domainReflect.persistent)
				continue;
			db.execSQL("DROP TABLE IF EXISTS " + domainReflect.name);
		}
	}

	protected void initTableData(SQLiteDatabase db, int rawid) {
		BufferedReader br = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(
					appContext.getResources().openRawResource(rawid)));
			String line;
			// Lines are joined with no separator, so words on either side of a line break must
			// carry their spacing within the lines themselves.
			while ((line = br.readLine()) != null)
				sqlBuffer.append(line);
			String[] sqls = sqlBuffer.toString().split(";");
			for (String sql : sqls) {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown, and no transaction wraps the loop, so statements
			// that ran before a failing one stay applied.
			Log.e(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					Log.e(e);
				}
			}
		}
	}

}
