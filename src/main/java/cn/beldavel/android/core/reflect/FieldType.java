/*
 * Field categories that pick the conversion branch in the JSON and database mapping code.
 */
package cn.beldavel.android.core.reflect;

/**
 * 字段类型枚举
 *
 */
public enum FieldType {

    BOOLEAN, BYTE, CHARACTER, INTEGER, LONG, FLOAT, DOUBLE, DATE, SQLDATE, STRING, BITMAP, DOMAIN, DOMAINS, STRINGS, OTHER, OTHERS, BYTES,

}
