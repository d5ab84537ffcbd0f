/*
 * Holds only the MethodType enum of inlining places; the private constructor prevents instances of
 * the class itself.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

/**
 * A method of an inline template class, which is inlined at one kind of place in the woven method.
 */
public final class TemplateMethod
{
    public enum MethodType
    {
        methodEntry,
        exceptionMethodExit,
        normalMethodExit
    }

    private TemplateMethod()
    {
    }
}
