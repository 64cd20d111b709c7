/*
 * Adds SQLite persistence to domain objects, storing each instance as a row in a table named after
 * its domain. save turns fields into ContentValues by FieldType, saves nested domain objects
 * first, then updates or inserts the row. All query variants end in processCursor and
 * loadFromCursor, which build a new instance per row column by column. The public methods that
 * reach the database open it through the application's DbManager and close it in finally, directly
 * or through query or delete. The exception is save(SQLiteDatabase), which uses a connection the
 * caller holds so that nested saves share it. A DOMAIN column stores one child id and a DOMAINS
 * column a comma-separated id list, and both are resolved with further queries on load.
 */
package cn.beldavel.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.reflect.ColumnReflect;
import cn.beldavel.android.core.reflect.FieldType;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ReflectionUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据库领域对象
 *
 */
public class DbDomain<T> extends BaseDomain<T> {

    private static final long serialVersionUID = 1L;

    public DbDomain() {

    }

    /**
     * Returns the name used as the table for this instance's delete and save.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Removes this instance's row by id, so the id must be set. The database is closed in finally
     * even when delete throws.
     */
    public void delete() {
        try {
            SQLiteDatabase db = QnApplication.appContext.getDbManager().openDB();
            db.delete(domainName, "id=?", new String[]{getId().toString()});
        } finally {
            QnApplication.appContext.getDbManager().closeDB();
        }
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row of the class's table.
     */
    public static void deleteAll(Class<? extends DbDomain<?>> clazz) {
        try {
            SQLiteDatabase db = QnApplication.appContext.getDbManager().openDB();
            db.delete(ReflectionUtils.getDomainName(clazz), null, null);
        } finally {
            QnApplication.appContext.getDbManager().closeDB();
        }
    }

    /**
     * Owns the connection for the whole save; nested domain saves reuse it through save(db).
     */
    public void save() {
        try {
            SQLiteDatabase db = QnApplication.appContext.getDbManager().openDB();
            save(db);
        } finally {
            QnApplication.appContext.getDbManager().closeDB();
        }
    }

    /**
     * 数据库保存
     *
     * @param db 数据库连接
     */
    public void save(SQLiteDatabase db) {
        // Holds one entry per persistent, non-null column. Null fields are left out, so an update
        // leaves their stored values as they were.
        ContentValues v = new ContentValues();
        Map<String, ColumnReflect> map = QnApplication.appContext.domainReflectMap.get(domainName.toLowerCase()).columnReflectMap;
        Collection<ColumnReflect> columnReflects = map.values();
        for (Iterator<ColumnReflect> iterator = columnReflects.iterator(); iterator
                .hasNext();) {
            ColumnReflect columnReflect = iterator.next();
            // Non-persistent columns are used only by the JSON mapping and are never written here.
            if (!columnReflect.persistent) {
                continue;
            }
            Field f = columnReflect.field;
            f.getType();
            f.setAccessible(true);
            try {
                // A null value is skipped rather than written as NULL.
                if (f.get(this) == null) {
                    continue;
                }
                Object obj = f.get(this);
                FieldType fieldType = columnReflect.fieldType;
                switch (fieldType) {
                case BOOLEAN:
                    v.put(columnReflect.name, (Boolean) obj);
                    break;
                case BYTE:
                    v.put(columnReflect.name, (Byte) obj);
                    break;
                case DATE:
                    // Dates are stored as epoch milliseconds: a Date whose getTime() is 1000
                    // becomes the integer 1000, and loadFromCursor rebuilds it with new
                    // Date(long).
                    v.put(columnReflect.name, ((Date) f.get(this)).getTime());
                    break;
                case SQLDATE:
                    v.put(columnReflect.name, ((java.sql.Date) f.get(this)).getTime());
                    break;
                case DOUBLE:
                    v.put(columnReflect.name, (Double) obj);
                    break;
                case FLOAT:
                    v.put(columnReflect.name, (Float) obj);
                    break;
                case INTEGER:
                    v.put(columnReflect.name, (Integer) obj);
                    break;
                case LONG:
                    v.put(columnReflect.name, (Long) obj);
                    break;
                case STRING:
                    v.put(columnReflect.name, obj.toString());
                    break;
                case CHARACTER:
                    // Stored as text and read back with charAt(0).
                    v.put(columnReflect.name, obj.toString());
                    break;
                case BITMAP:
                    Bitmap bmp = (Bitmap) obj;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as JPEG at quality 80, so the stored bytes are
                    // lossy and carry no alpha channel.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    v.put(columnReflect.name, os.toByteArray());
                    break;
                case BYTES:
                    v.put(columnReflect.name, (byte[]) obj);
                    break;
                case DOMAIN:
                    // A child is saved, and its id written as the column value, only when it
                    // already has an id. A child without an id, or a value that is not a DbDomain,
                    // is not saved and the column gets an empty string.
                    if (obj instanceof DbDomain<?>) {
                        DbDomain<?> baseDomain = (DbDomain<?>) obj;
                        if (baseDomain.getId() != null) {
                            baseDomain.save(db);
                            long id = baseDomain.getId();
                            v.put(columnReflect.name, id);
                        } else {
                            Log.i("name2:" + columnReflect.name);
                            v.put(columnReflect.name, "");
                        }
                    } else {
                        Log.i("name2:" + columnReflect.name);
                        v.put(columnReflect.name, "");
                    }
                    break;
                case DOMAINS:
                    // Each element is cast to DbDomain and saved first so that it has an id, then
                    // the ids are joined with commas, e.g. children with ids 5 and 7 give "5,7".
                    // An empty list writes nothing for this column.
                    List<?> list = (List<?>) obj;
                    if (list.size() != 0) {
                        StringBuffer ids = new StringBuffer();
                        for (Iterator<?> iterator2 = list.iterator(); iterator2
                                .hasNext();) {
                            Object obj2 = iterator2.next();
                            DbDomain<?> baseDomain = (DbDomain<?>) obj2;
                            baseDomain.save(db);
                            if (ids.length() != 0) {
                                ids.append(",");
                            }
                            ids.append(baseDomain.getId());
                        }
                        v.put(columnReflect.name, ids.toString());
                    }
                    break;
                default:
                    break;
                }

            } catch (IllegalArgumentException e) {
                Log.e(e);
            } catch (IllegalAccessException e) {
                Log.e(e);
            }
        }

        // With no id the row is inserted and mId takes the row id that insert returns, which is -1
        // on failure.
        if (getId() == null) {
            mId = db.insert(domainName, null, v);
        } else {
            int count = 0;
            try {
                // The update matches by id in the where clause. An exception is logged and leaves
                // count at 0.
                count = db.update(domainName, v, "id=" + getId(), null);
            } catch (Exception e) {
                Log.e(e);
            }
            // No updated row means the id is not in the table yet, so the values are inserted
            // instead; mId is not changed here.
            if (count == 0) {
                db.insert(domainName, null, v);
            }
        }
    }

    /**
     * 加载数据库中指定的数据
     *
     * @param clazz 类类型
     * @param id 数据id
     * @return 数据库中指定的数据
     */
    public static <T> T load(Class<? extends DbDomain<?>> clazz, long id) {

        // Looks up one row by id and returns null when no row matches.
        return querySingle(clazz, "id=?",
                new String[]{Long.toString(id)});
    }

    /**
     * 通过id删除数据库中的数据
     *
     * @param clazz 类类型
     * @param id 数据id
     * @return true:success false:failed
     */
    public static <T> boolean delete(Class<? extends DbDomain<?>> clazz,
                                     long id) {

        // True when at least one row was deleted.
        return delete(clazz, "id=?",
                new String[]{Long.toString(id)}) > 0;
    }

    /**
     * 删除数据库中的数据
     *
     * @param clazz      类类型
     * @param clause     删除数据条件
     * @param clauseArgs 条件参数
     * @return 删除的条数
     */
    public static <T> int delete(Class<? extends DbDomain<?>> clazz,
                                 String clause, String[] clauseArgs) {
        // clause uses ? placeholders bound from clauseArgs; a null clause deletes every row.
        QnDbManager dbManager = QnApplication.appContext.getDbManager();
        try {
            SQLiteDatabase db = dbManager.openDB();
            return db.delete(ReflectionUtils.getDomainName(clazz),
                    clause, clauseArgs);
        } finally {
            dbManager.closeDB();
        }
    }

    public static <T> ArrayList<T> queryAll(Class<? extends DbDomain<?>> clazz) {
        // Null selection and null limit return every row of the class's table.
        return query(clazz, null, null, null, null, null, null, null);
    }

    public static <T> ArrayList<T> query(Class<? extends DbDomain<?>> clazz,
                                         String selection) {
        return query(clazz, null, selection, null, null, null, null, null);
    }

    public static <T> ArrayList<T> query(Class<? extends DbDomain<?>> clazz,
                                         String selection, String[] selectionArgs) {
        return query(clazz, null, selection, selectionArgs, null, null, null,
                null);
    }

    public static <T> ArrayList<T> query(Class<? extends DbDomain<?>> clazz,
                                         String selection, String[] selectionArgs, String orderBy,
                                         String limit) {
        return query(clazz, null, selection, selectionArgs, null, null, orderBy,
                limit);
    }

    public static <T> ArrayList<T> query(Class<? extends DbDomain<?>> clazz,
                                         String[] columns, String selection, String[] selectionArgs,
                                         String groupBy, String having, String orderBy, String limit) {

        // The table name comes from the class, so no instance is needed.
        QnApplication appContext = QnApplication.appContext;
        QnDbManager dbManager = appContext.getDbManager();
        try {
            SQLiteDatabase db = dbManager.openDB();
            Cursor cursor = db.query(ReflectionUtils.getDomainName(clazz),
                    columns, selection, selectionArgs, groupBy, having, orderBy,
                    limit);
            // processCursor catches its own exceptions, so execution always reaches the cursor
            // close below.
            ArrayList<T> list = processCursor(appContext, clazz, cursor);
            cursor.close();
            return list;
        } finally {
            dbManager.closeDB();
        }
    }

    public static <T> T querySingle(Class<? extends DbDomain<?>> clazz,
                                    String selection, String selectionArgs[]) {

        // Limit "1" returns at most one row, and getFirst turns an empty result into null.
        ArrayList<T> list = query(clazz, selection, selectionArgs, null, "1");
        return getFirst(list);
    }

    public static final <T> ArrayList<T> rawQuery(
            Class<? extends DbDomain<?>> clazz, String sql) {
        QnApplication appContext = QnApplication.appContext;
        QnDbManager dbManager = appContext.getDbManager();

        try {
            SQLiteDatabase db = dbManager.openDB();
            // The SQL runs as given with no bound arguments, so every value must already be in the
            // text.
            Cursor cursor = db.rawQuery(sql, null);
            ArrayList<T> list = processCursor(appContext, clazz, cursor);
            cursor.close();
            return list;
        } finally {
            dbManager.closeDB();
        }
    }

    public static final <T> T rawQuerySingle(
            Class<? extends DbDomain<?>> clazz, String sql) {
        ArrayList<T> list = rawQuery(clazz, sql);
        return getFirst(list);
    }

    private static <T> T getFirst(ArrayList<T> list) {
        T ret = null;
        // An empty list gives null; otherwise element 0.
        if (list.size() > 0) {
            ret = list.get(0);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private static final <T> ArrayList<T> processCursor(Context context,
                                                        Class<? extends DbDomain<?>> clazz, Cursor cursor) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            // Needs a public no-argument constructor. Any exception ends the loop and is logged,
            // and the rows built so far are returned, so a failure gives a shorter list rather
            // than an error.
            Constructor<?> constructor = clazz.getConstructor();
            // moveToFirst returns false on an empty cursor, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    T object = (T) constructor.newInstance();
                    ((DbDomain<?>) object).loadFromCursor(context, clazz, cursor);
                    list.add(object);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private final void loadFromCursor(final Context context,
                                      final Class<? extends DbDomain<?>> clazz, final Cursor cursor) {
        // The reflection data comes from the class argument, which processCursor passes as the
        // class being built.
        final Map<String, ColumnReflect> map = QnApplication.appContext.domainReflectMap
                .get(ReflectionUtils.getDomainName(clazz).toLowerCase()).columnReflectMap;
        Collection<ColumnReflect> columnReflects = map.values();
        for (Iterator<ColumnReflect> iterator = columnReflects.iterator(); iterator
                .hasNext();) {
            ColumnReflect columnReflect = iterator.next();
            if (!columnReflect.persistent) {
                continue;
            }
            Field field = columnReflect.field;
            Class<?> type = field.getType();
            // Columns are found by name, so a cursor without a column, for example one from a
            // projection or raw SQL, leaves that field unchanged.
            int index = cursor.getColumnIndex(columnReflect.name);
            if (index < 0) {
                continue;
            }
            field.setAccessible(true);
            try {
                FieldType fieldType = columnReflect.fieldType;
                switch (fieldType) {
                case BOOLEAN:
                    // SQLite has no boolean type; any nonzero integer reads as true.
                    field.set(this, cursor.getInt(index) == 0 ? false : true);
                    break;
                case BYTE:
                    // The int passes through its decimal string, so a value outside -128..127
                    // throws NumberFormatException, which the IllegalArgumentException handler
                    // below logs.
                    field.set(this, Byte.valueOf(Integer.toString(cursor
                            .getInt(index))));
                    break;
                case DATE:
                    field.set(this, new Date(cursor.getLong(index)));
                    break;
                case SQLDATE:
                    field.set(this, new java.sql.Date(cursor.getLong(index)));
                    break;
                case DOUBLE:
                    field.set(this, cursor.getDouble(index));
                    break;
                case FLOAT:
                    field.set(this, cursor.getFloat(index));
                    break;
                case INTEGER:
                    field.set(this, cursor.getInt(index));
                    break;
                case LONG:
                    field.set(this, cursor.getLong(index));
                    break;
                case STRING:
                    field.set(this, cursor.getString(index));
                    break;
                case CHARACTER:
                    // A NULL column leaves the field unset.
                    if (!cursor.isNull(index)) {
                        field.set(this, cursor.getString(index).charAt(0));
                    }
                    break;
                case BITMAP:
                    byte[] imgdata = cursor.getBlob(index);
                    // A NULL blob leaves the field unset.
                    if (imgdata != null) {
                        field.set(this, BitmapFactory.decodeByteArray(imgdata, 0,
                                imgdata.length));
                    }
                    break;
                case BYTES:
                    byte[] bdata = cursor.getBlob(index);
                    field.set(this, bdata);
                    break;
                case DOMAIN:
                    // The stored id is loaded with a separate query against the field's declared
                    // type. When no row has that id, load returns null and the field is set to
                    // null.
                    long domainId = cursor.getLong(index);
                    QnApplication application = (QnApplication) context.getApplicationContext();
                    DbDomain<?> value = DbDomain.load(
                            (Class<? extends DbDomain<?>>) type, domainId);
                    field.set(this, value);
                    break;
                case DOMAINS:
                    // The stored comma list is spliced into an "Id in (...)" selection, so "5,7"
                    // becomes Id in (5,7). The child class comes from the column's domainName.
                    String ids = cursor.getString(index);
                    @SuppressWarnings("rawtypes")
                    ArrayList value2 = query(
                            (Class<? extends DbDomain<?>>) QnApplication.appContext.domainReflectMap
                                    .get(columnReflect.domainName.toLowerCase()).clazz,
                            "Id in (" + ids + ")");
                    field.set(this, value2);
                    break;
                default:
                    break;
                }
            } catch (IllegalArgumentException e) {
                Log.e(e);
            } catch (IllegalAccessException e) {
                Log.e(e);
            } catch (SecurityException e) {
                Log.e(e);
            }
        }
    }

}
