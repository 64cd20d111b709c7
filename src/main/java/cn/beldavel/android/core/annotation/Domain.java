package cn.beldavel.android.core.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 领域对象注解。必要注解，标志类是一个领域对象。
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Domain {

    /**
     * 领域对象的名称。
     */
    String name();

}
