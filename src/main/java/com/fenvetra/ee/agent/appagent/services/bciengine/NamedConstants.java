/*
 * Names int constants; the shared resolver draws its names from the public fields of StatusCodes,
 * read by reflection.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StatusCodes;

import java.lang.reflect.Field;

/**
 * gives the name of an int constant
 */
public interface NamedConstants
{
    /**
     * names the values of {@link StatusCodes}
     */
    NamedConstants RESOLVER = new ConstantNameResolver()
    {
        protected Field[] getConstantFields()
        {
            // getFields returns only public fields, inherited ones included.
            return StatusCodes.class.getFields();
        }
    };

    String nameOf(int value);
}
