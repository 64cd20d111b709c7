package cn.beldavel.android.core.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 字段注解。
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * 字段名。
     */
    String name();

    /**
     * 字符串的最大长度。
     */
    int length() default 0;

    /**
     * 是否为数据库字段。
     */
    boolean persistent() default true;

}
