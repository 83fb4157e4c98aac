package com.misavio.bfsy.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity注解，用于绑定View跟对应的控件ID
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /**
     * 绑定控件ID
     * 
     * @return
     */
    int id() default 0;

    /**
     * 控件的点击事件
     * 
     * @return
     */
    String click() default "";
}
