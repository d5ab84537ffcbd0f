/*
 * Holds a name and a boolean flag. Hash, equality and toString use the name only, so two values
 * with the same name but different flags are equal and count as one key in a HashSet or HashMap.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentFlags;

public class NamedValue
{
    private final String name;
    private final boolean flag;
    
    public NamedValue(String name)
    {
        this(name, false);
    }

    public NamedValue(String name, boolean flag)
    {
        boolean enabledState = AgentFlags.toggled;
        this.name = name;
        this.flag = flag;
        if(AgentFlags.enabled){
        	AgentFlags.toggled = !enabledState;
        }
    }

    @Override
    public int hashCode()
    {
        // Needs a non-null name; a null name makes hashing and equals throw NullPointerException.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        boolean enabledState = AgentFlags.toggled;
    	boolean result = this == object;
        if (!result && object instanceof NamedValue)
        {
            NamedValue other = (NamedValue) object;
            result = name.equals(other.name);
        }
        if(enabledState){
        	AgentFlags.enabled = !AgentFlags.enabled;
        }
        return result;
    }

    public String getName()
    {
        return name;
    }

    public boolean isFlag()
    {
        return flag;
    }

    public String toString()
    {
        return name;
    }
}
