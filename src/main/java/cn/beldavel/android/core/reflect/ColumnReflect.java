/*
 * Reflection record for one mapped field: column name, Java field, FieldType, length and
 * persistence flag.
 */
package cn.beldavel.android.core.reflect;

import java.lang.reflect.Field;

/**
 * 领域对象字段反射信息
 */
public class ColumnReflect {

    public String domainName;
    public String name;
    public int length;
    public boolean persistent = true;
    public Field field;
    public FieldType fieldType;

}
