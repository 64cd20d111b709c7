/*
 * Reflection record for one domain class: name, concrete class, persistence flag and column map
 * looked up by lowercased name.
 */
package cn.beldavel.android.core.reflect;

import cn.beldavel.android.core.BaseDomain;

import java.util.Map;

/**
 * 领域对象反射信息
 */
public class DomainReflect {

    public String name;
    public boolean persistent = true;
    public Class<? extends BaseDomain<?>> clazz;
    public Map<String, ColumnReflect> columnReflectMap;

}
