/*
 * Mutable holder for an enabled flag, true by default, and a name, empty by default, with a
 * toString that joins them between prefixes from the strings array. The setters accept any value
 * without checks.
 */
package com.fenvetra.ee.agent.util.reflect;

public class ReflectionOptions
{
    private boolean enabled = true;
    private String name = "";
    private static final String[] strings = {
            xorToString("".toCharArray()),
            xorToString("".toCharArray()),
            xorToString("".toCharArray()),  };

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        // Output order is strings[1], strings[0], the flag, strings[2], the name, then a quote and
        // a closing brace; a null name is appended as the text null.
        StringBuilder b = new StringBuilder(strings[1]);
        b.append(strings[0]).append(enabled);
        b.append(strings[2]).append(name);
        b.append('\'');
        b.append('}');
        return b.toString();
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and returns the
     * interned string, so equal results share one String instance.
     */
    private static String xorToString(char[] chars)
    {
        boolean[] acted = new boolean[chars.length];
        for (int i = 0, charsLength = chars.length; i < charsLength; i++)
        {
            char aChar = chars[i];
            char act = 0;
            if(!acted[i])
            {
                switch(i % 5)
                {
                    case 0:
                        act = (char)(aChar ^ 93);
                        break;
                    case 1:
                        act = (char) (aChar ^ 21);
                        break;
                    case 2:
                        act = (char)(aChar ^ 26);
                        break;
                    case 3:
                        act = (char) (aChar ^ 61);
                        break;
                    default:
                        act = (char) (aChar ^ 7);
                        break;
                }
                chars[i] = act;
                acted[i] = true;
            }
        }

        return new String(chars).intern();
    }
}
