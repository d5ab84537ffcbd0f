/*
 * Runtime-retained method annotation naming the places where the annotated template method's code
 * is inlined: entry, normal exit or exception exit; one method may list several of them.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static method of an inline template class as the code inlined at the given places.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TemplateHook
{
    TemplateMethod.MethodType[] methodTypes();
}
