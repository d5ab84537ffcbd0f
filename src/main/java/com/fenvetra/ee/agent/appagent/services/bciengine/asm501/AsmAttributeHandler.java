/*
 * Stores the attribute name it is made for and declares no behaviour of its own beyond the
 * AttributeHandler type.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.AttributeHandler;

/**
 * The ASM engine's handler of the attribute of the given name.
 */
public class AsmAttributeHandler implements AttributeHandler
{
    private final String name;

    public AsmAttributeHandler(String name)
    {
        this.name = name;
    }
}
