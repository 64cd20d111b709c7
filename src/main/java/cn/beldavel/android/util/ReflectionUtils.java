package cn.beldavel.android.util;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 领域对象反射工具，读取 @Domain 与 @Column 注解
 */
public class ReflectionUtils {

    /**
     * @return @Domain 的 name，没有注解时为类的简单名
     */
    public static String getDomainName(Class<?> clazz) {
        Domain domain = clazz.getAnnotation(Domain.class);
        return domain != null ? domain.name() : clazz.getSimpleName();
    }

    /**
     * @return 带 @Column 注解的字段，包括父类中的（父类的在前）
     */
    public static List<Field> getTableFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) own.add(field);
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    /**
     * @return @Column 的 name，没有注解时为字段名
     */
    public static String getColumnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.name() : field.getName();
    }

    /**
     * @return @Column 的 length，没有注解时为 0
     */
    public static int getColumnLength(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.length() : 0;
    }

    /**
     * @return @Column 的 persistent，没有注解时为 true
     */
    public static boolean getColumnPersistent(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column == null || column.persistent();
    }

    /**
     * 字段第 index 个泛型参数的类型，例如 List&lt;MoTag&gt; 的第 0 个为 MoTag
     *
     * @return 没有泛型参数或参数不是具体类时为 null
     */
    public static Class<?> getFieldGenricType(Field field, int index) {
        Type type = field.getGenericType();
        if (!(type instanceof ParameterizedType)) return null;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        if (index < 0 || index >= args.length || !(args[index] instanceof Class)) return null;
        return (Class<?>) args[index];
    }
}
