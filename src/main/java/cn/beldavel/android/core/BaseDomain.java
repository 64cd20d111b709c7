/*
 * Converts a domain object's fields to and from JSON by reflection. The constructor fixes the
 * domain name once. parseFromJSON and toJSON use that name, lowercased, to fetch a DomainReflect
 * from the application-wide domainReflectMap, then walk its columnReflectMap and branch on each
 * column's FieldType. Nested DOMAIN and DOMAINS values recurse into the children's parseFromJSON
 * and toJSON, and children are built with their public no-argument constructors. equals and
 * hashCode rest on the domain name plus the id, and ComparatorById orders objects by id.
 */
package cn.beldavel.android.core;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.reflect.ColumnReflect;
import cn.beldavel.android.core.reflect.DomainReflect;
import cn.beldavel.android.core.reflect.FieldType;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.ReflectionUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领域对象
 *
 */
public class BaseDomain<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Mapped to the column "id". Stays null until setId is called or DbDomain.save stores the row
     * id returned by insert.
     */
    @Column(name = "id")
    protected Long mId = null;

    /**
     * Set once per instance from the runtime class. It is lowercased for every reflection-map
     * lookup, so the map must already hold an entry under that lowercased name before
     * parseFromJSON or toJSON runs.
     */
    protected String domainName;

    public BaseDomain() {
        // Uses getClass() so each subclass gets its own name rather than the one for BaseDomain.
        domainName = ReflectionUtils.getDomainName(this.getClass());
    }

    public Long getId() {
		return mId;
	}

	public void setId(Long id) {
		this.mId = id;
	}

	/**
     * 从JSON对象初始化领域对象的成员变量
     */
    public void parseFromJSON(JSONObject jObj) {
        // The lookup result is dereferenced at once, so the domain must be registered before
        // parsing.
        Map<String, ColumnReflect> map = QnApplication.appContext.domainReflectMap.get(domainName.toLowerCase()).columnReflectMap;
        // Both formatters are created per call, so concurrent calls share no parser state. sdf1
        // reads full timestamps and sdf2 reads date-only text.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        // Only keys present in the JSON are visited, so fields absent from the input keep their
        // current values.
        @SuppressWarnings("unchecked")
        Iterator<String> keys = jObj.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are matched case-insensitively by lowercasing, so "ID" and "id" both reach the
            // id column. Keys with no matching column are ignored.
            if (!map.containsKey(key.toLowerCase())) {
                continue;
            }
            // 更新属性
            ColumnReflect columnReflect = map.get(key.toLowerCase());
            Field field = columnReflect.field;
            field.setAccessible(true);
            // Each key has its own try, so a bad value is logged, its field is left untouched and
            // the loop goes on with the next key.
            try {
                FieldType fieldType = columnReflect.fieldType;
                switch (fieldType) {
                case BOOLEAN:
                    field.set(this, jObj.getBoolean(key));
                    break;
                case BYTE:
                    // Reads the value as text before parsing, so both 5 and "5" work. "300" throws
                    // NumberFormatException, which is an IllegalArgumentException and is logged
                    // below.
                    field.set(this, Byte.valueOf(jObj.getString(key)));
                    break;
                case INTEGER:
                    field.set(this, jObj.getInt(key));
                    break;
                case LONG:
                    field.set(this, jObj.getLong(key));
                    break;
                case FLOAT:
                    // Goes through toString so a JSON number and a numeric string both work. For
                    // example, 1.5 held as a Double becomes "1.5" and then 1.5f.
                    field.set(this, Float.valueOf(jObj.get(key).toString()));
                    break;
                case DOUBLE:
                    field.set(this, jObj.getDouble(key));
                    break;
                case DATE:
                case SQLDATE:
                    String value = jObj.getString(key);
                    Date parsed;
                    // Picks the pattern by length: a 10-character yyyy-MM-dd value uses sdf2 and
                    // any other length uses sdf1. Unparseable text throws ParseException, which is
                    // logged below.
                    if (value.length() == 10) {
                        parsed = sdf2.parse(jObj.getString(key));
                    } else {
                        parsed = sdf1.parse(jObj.getString(key));
                    }
                    // SQLDATE fields need a java.sql.Date, so the parsed millisecond time is
                    // rewrapped. DATE fields take the java.util.Date as is.
                    field.set(this, fieldType == FieldType.SQLDATE ? new java.sql.Date(parsed.getTime()) : parsed);
                    break;
                case STRING:
                    field.set(this, jObj.getString(key));
                    break;
                case CHARACTER:
                    String chars = jObj.getString(key);
                    // An empty string leaves the field unchanged. A longer string keeps only its
                    // first character, so "abc" gives 'a'.
                    if (chars.length() > 0) {
                        field.set(this, chars.charAt(0));
                    }
                    break;
                case DOMAIN:
                    // Accepts a nested object, or an array whose first object is used while the
                    // rest are ignored. An empty array or a non-object value leaves the field
                    // unchanged.
                    JSONObject item = jObj.optJSONObject(key);
                    if (item == null) {
                        JSONArray sitems = jObj.optJSONArray(key);
                        if (sitems != null && sitems.length() > 0) {
                            item = sitems.getJSONObject(0);
                        }
                    }
                    if (item != null) {
                        // The child's class comes from the column's domainName, not from the
                        // field's declared type.
                        DomainReflect domainReflect = QnApplication.appContext.domainReflectMap
                                .get(columnReflect.domainName.toLowerCase());
                        try {
                            // Reflective failures are logged and the field keeps its old value. An
                            // IllegalAccessException from newInstance reaches the outer handler.
                            BaseDomain<?> value2 = (BaseDomain<?>) domainReflect.clazz.getConstructor().newInstance();
                            value2.parseFromJSON(item);
                            field.set(this, value2);
                        } catch (NoSuchMethodException e) {
                            Log.e(e);
                        } catch (InstantiationException e) {
                            Log.e(e);
                        } catch (InvocationTargetException e) {
                            Log.e(e);
                        }
                    }
                    break;
                case DOMAINS:
                    // Expects a one-element wrapper, [ { anyKey: [ child, child ] } ] or [ {
                    // anyKey: child } ]. Only the first element is read and the wrapper key's name
                    // is not checked.
                    JSONArray arrObj2 = jObj.optJSONArray(key);
                    JSONObject jsonObj2;
                    String key2;
                    if (arrObj2 != null && arrObj2.length() != 0) {
                        jsonObj2 = arrObj2.optJSONObject(0);
                        if (jsonObj2 == null || jsonObj2.length() == 0) {
                            Log.e("key:" + key + " valueobj2=null");

                        } else {
                            // Takes whichever key the iterator yields first; for a single-key
                            // wrapper that is its only key.
                            key2 = jsonObj2.keys().next();
                            arrObj2 = jsonObj2.optJSONArray(key2);
                            if (arrObj2 == null) {
                                // A single object under the wrapper key is put into a one-element
                                // array so the loop below handles both forms.
                                jsonObj2 = jsonObj2.optJSONObject(key2);
                                if (jsonObj2 != null) {
                                    arrObj2 = new JSONArray();
                                    arrObj2.put(jsonObj2);
                                }
                            }
                            Log.e("key:" + key + " key2" + key2 + " arrObj2!=null&&arrObj2.length()!=0");
                            if (arrObj2 != null && arrObj2.length() != 0) {
                                Log.e("key:" + key + " key2" + key2 + " set");
                                DomainReflect domainReflect = QnApplication.appContext.domainReflectMap
                                        .get(columnReflect.domainName.toLowerCase());
                                try {
                                    Constructor<?> constructor = domainReflect.clazz.getConstructor();
                                    List<BaseDomain<?>> value1 = new ArrayList<>();
                                    for (int i = 0; i < arrObj2.length(); i++) {
                                        BaseDomain<?> item2 = (BaseDomain<?>) constructor.newInstance();
                                        item2.parseFromJSON(arrObj2.getJSONObject(i));
                                        value1.add(item2);
                                    }
                                    Log.e("key:" + key + " key2" + key2 + " set2");
                                    // The field is set only after every element parses, so a
                                    // failing element leaves the previous value in place.
                                    // Otherwise the old list is replaced by a new ArrayList.
                                    field.set(this, value1);
                                } catch (NoSuchMethodException e) {
                                    Log.e(e);
                                } catch (InstantiationException e) {
                                    Log.e(e);
                                } catch (InvocationTargetException e) {
                                    Log.e(e);
                                }
                            }
                        }
                    }
                    break;
                case STRINGS:
                    // Reads the same wrapper shape as DOMAINS, but each inner element is read with
                    // getString.
                    arrObj2 = jObj.optJSONArray(key);
                    if (arrObj2 != null && arrObj2.length() != 0) {
                        jsonObj2 = arrObj2.optJSONObject(0);
                        if (jsonObj2 == null || jsonObj2.length() == 0) {
                            // A missing or empty wrapper object skips this key without logging,
                            // unlike DOMAINS.
                            break;
                        }
                        key2 = jsonObj2.keys().next();
                        arrObj2 = jsonObj2.optJSONArray(key2);
                        if (arrObj2 == null) {
                            jsonObj2 = jsonObj2.optJSONObject(key2);
                            if (jsonObj2 != null) {
                                arrObj2 = new JSONArray();
                                arrObj2.put(jsonObj2);
                            }
                        }
                        if (arrObj2 != null && arrObj2.length() != 0) {
                            List<String> value1 = new ArrayList<>();
                            for (int i = 0; i < arrObj2.length(); i++) {
                                value1.add(arrObj2.getString(i));
                            }
                            field.set(this, value1);
                        }
                    }
                    break;

                }
            } catch (IllegalArgumentException e) {
                Log.e(e);
            } catch (IllegalAccessException e) {
                Log.e(e);
            } catch (SecurityException e) {
                Log.e(e);
            } catch (ParseException e) {
                Log.e(e);
            } catch (JSONException e) {
                // Type mismatches log the whole input object for context.
                Log.e(e + " " + ((jObj == null) ? "null" : jObj.toString()));
            }

        }
    }

    /**
     * 将自身的数据填充到JSON对象中
     */
    public JSONObject toJSON() {
        // Visits every column in the map, including ones marked non-persistent.
        Map<String, ColumnReflect> map = QnApplication.appContext.domainReflectMap.get(domainName.toLowerCase()).columnReflectMap;
        // Only the date-time pattern is used, so both DATE and SQLDATE are written as 19-character
        // timestamps. parseFromJSON reads those back with sdf1 because their length is not 10.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Set<String> set = map.keySet();
        JSONObject jObj = new JSONObject();
        for (String key : set) {
            // 更新属性
            ColumnReflect columnReflect = map.get(key.toLowerCase());
            String name = columnReflect.name;
            Field field = columnReflect.field;
            try {
                Object value = field.get(this);
                // Null fields are left out, so an object without an id has no id key.
                if (value == null) {
                    continue;
                }
                FieldType fieldType = columnReflect.fieldType;
                switch (fieldType) {
                case BOOLEAN:
                    jObj.put(name, ((Boolean) value).booleanValue());
                    break;
                case BYTE:
                    jObj.put(name, ((Byte) value).byteValue());
                    break;
                case INTEGER:
                    jObj.put(name, ((Integer) value).intValue());
                    break;
                case LONG:
                    jObj.put(name, ((Long) value).longValue());
                    break;
                case FLOAT:
                    // The Float is widened to double, so 0.1f is written as 0.10000000149011612.
                    jObj.put(name, ((Float) value).doubleValue());
                    break;
                case DOUBLE:
                    jObj.put(name, ((Double) value).doubleValue());
                    break;
                case DATE:
                case SQLDATE:
                    jObj.put(name, sdf1.format((Date) value));
                    break;
                case STRING:
                    jObj.put(name, (String) value);
                    break;
                case CHARACTER:
                    jObj.put(name, value);
                    break;
                case DOMAIN:
                    if (value != null && value instanceof BaseDomain) {
                        BaseDomain<?> baseDomain = (BaseDomain<?>) value;
                        jObj.put(name, baseDomain.toJSON());
                    }
                    break;
                case DOMAINS:
                    // Written as [ { domainName: [ child, ... ] } ], the wrapper that
                    // parseFromJSON's DOMAINS case unwraps. Null and non-BaseDomain entries are
                    // dropped, and an empty list still produces the wrapper with an empty inner
                    // array.
                    if (value != null && value instanceof List) {
                        JSONArray arr = new JSONArray();
                        JSONObject jo = new JSONObject();
                        List<?> vs = (List<?>) value;
                        for (Object object : vs) {
                            if (object != null && object instanceof BaseDomain) {
                                BaseDomain<?> baseDomain = (BaseDomain<?>) object;
                                arr.put(baseDomain.toJSON());
                            }
                        }
                        jo.put(columnReflect.domainName, arr);
                        JSONArray arr2 = new JSONArray();
                        arr2.put(jo);
                        jObj.put(name, arr2);
                    }
                    break;
                case STRINGS:
                    // Written as [ { name: [ ... ] } ], the wrapper shape parseFromJSON reads. Null and
                    // non-String entries are dropped.
                    if (value != null && value instanceof List) {
                        JSONArray arr = new JSONArray();
                        List<?> vs = (List<?>) value;
                        for (Object object : vs) {
                            if (object != null && object instanceof String) {
                                arr.put(object);
                            }
                        }
                        jObj.put(name, new JSONArray().put(new JSONObject().put(name, arr)));
                    }
                    break;
                }
            } catch (IllegalArgumentException e) {
                Log.e(e);
            } catch (IllegalAccessException e) {
                Log.e(e);
            } catch (SecurityException e) {
                Log.e(e);
            } catch (JSONException e) {
                Log.e(e + " " + ((jObj == null) ? "null" : jObj.toString()));
            }
        }
        // Per-column errors are only logged, so the result may lack some columns.
        return jObj;
    }

    @Override
    public boolean equals(Object dst) {
        if (dst == null) {
            return false;
        }

        if (dst instanceof BaseDomain) {
            BaseDomain<?> other = (BaseDomain<?>) dst;
            // True only when this id is non-null and both objects share the domain name and an
            // equal id. An object with a null id equals nothing, itself included, and classes are
            // not compared beyond the domain name.
            return (getId() != null && domainName != null) && domainName.equals(other.domainName) && getId().equals(other.getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash while the id is null, otherwise uses the id's hash, so
        // equal objects hash alike. Setting the id changes the hash, so an object should not be in
        // a hash-based collection when its id is assigned.
        return (mId == null) ? super.hashCode() : mId.hashCode();
    }


    /**
     * 按id排序用的比较器
     *
     */
    public static class ComparatorById implements Comparator<BaseDomain<?>> {

        @Override
        public int compare(BaseDomain<?> one, BaseDomain<?> other) {
            // Ids are unboxed, so both must be non-null. Equal ids return 0 whatever the domain
            // names are.
            if (one.getId() > other.getId())
                return 1;
            else if (one.getId() < other.getId())
                return -1;
            else
                return 0;
        }

    }

}
