/*
 * Runtime-retained type marker; value defaults to true, so the bare annotation already sets it
 * true.
 */
package com.fenvetra.ee.controller.api.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Leaves a class out of message file generation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SkipProtoFileGeneration {
    boolean value() default true;
}
