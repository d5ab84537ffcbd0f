/*
 * Runtime-retained type flag, so reflection can read enabled, which defaults to true when omitted.
 */
package com.fenvetra.ee.controller.api.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Flag on a controller object type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassFlag {
    boolean enabled() default true;
}
