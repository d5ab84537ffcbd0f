/*
 * Runtime-retained type annotation that names a message file; every attribute has a default, so it
 * can be written bare, with no arguments.
 */
package com.fenvetra.ee.controller.api.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the message file a controller object belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProtoFile {
    String value() default "";
    String file() default "";
    String name() default "";
    String fileName() default "";
    String protoFile() default "";
    String protoType() default "";
    String importFile() default "";
    boolean generated() default false;
}
