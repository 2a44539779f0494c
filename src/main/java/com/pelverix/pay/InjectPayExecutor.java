package com.pelverix.pay;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a PayExecutor field that PayInitHelper.init fills with an instance of executorName, when
 * that class is in the app; otherwise the field stays null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectPayExecutor {
    String executorName();
}
