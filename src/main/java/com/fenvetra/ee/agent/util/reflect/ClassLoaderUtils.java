/*
 * Resolves a class name relative to another class's loader, falling back to the agent's boot
 * extension when that class was loaded by the bootstrap loader. It also tests for bootstrap
 * classes and describes a loader's parent chain. The BootExtension instance is fetched once in the
 * static initializer and shared by all calls.
 */
package com.fenvetra.ee.agent.util.reflect;

import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import org.apache.log4j.Logger;

public class ClassLoaderUtils
{
    private static final BootExtension bootExtension;
    private static final String[] strings = {
            xorToString("".toCharArray()),
            xorToString("".toCharArray()),
            xorToString("".toCharArray()),
            xorToString("".toCharArray()),
            xorToString("".toCharArray()),
    };

    static
    {
        bootExtension = JavaAgentBootExtension.getInstance();
    }

    /**
     * A null loader means the class came from the bootstrap loader. The agent loader is then
     * asked, when it is an IAgentClassLoader, to find the name among bootstrap classes by
     * reflection. A null result throws ClassNotFoundException with one message suffix; any other
     * loader type throws it with a different suffix.
     */
    public static Class loadClassWithFallback(Class clazz, String className)
            throws ClassNotFoundException
    {
        ClassLoader classLoader = clazz.getClassLoader();
        if (classLoader != null)
        {
            // The class has its own loader; use it.
            return classLoader.loadClass(className);
        }
        classLoader = bootExtension.getJavaAgentClassLoader();
        if (classLoader instanceof IAgentClassLoader)
        {
            // Javaagent version: look the class up among bootstrap classes.
            Class theClass = ((IAgentClassLoader) classLoader).findBootstrapClassWithReflection(
                    className);
            if (theClass == null)
            {
                throw new ClassNotFoundException(
                        strings[4]
                                + className+ strings[3]);
            }
            return theClass;
        }
        // Also reached when getJavaAgentClassLoader returns null, since instanceof is false for
        // null.
        throw new ClassNotFoundException(
                strings[4]
                        + className + strings[2]);
    }

    /**
     * A null object throws NullPointerException from getClass.
     */
    public static boolean isBootstrapObject(Object object)
    {
        return isBootstrapClass(object.getClass());
    }

    /**
     * Class.getClassLoader returns null for classes loaded by the bootstrap loader.
     */
    public static boolean isBootstrapClass(Class<?> theClass)
    {
        return theClass.getClassLoader() == null;
    }

    /**
     * Walks from the given loader up through getParent, appending each loader's toString after a
     * leading newline, with a separator between entries. The loader must be non-null because
     * toString runs before the first check. An application loader whose parent has a null parent
     * gives the newline, the application loader, the separator and then the parent.
     */
    public static String describeClassLoaderChain(
            ClassLoader classLoader,
            Logger logger)
    {
        StringBuilder b = new StringBuilder();
        b.append("\n");
        StringBuilder ids = new StringBuilder();
        do
        {
            b.append(classLoader.toString());
            classLoader = classLoader.getParent();
            if (classLoader != null)
            {
                b.append(strings[0]);
                ids.append(strings[1]);
            }
        } while (classLoader != null);
        return b.toString();
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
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
                        act = (char)(aChar ^ 97);
                        break;
                    case 1:
                        act = (char) (aChar ^ 123);
                        break;
                    case 2:
                        act = (char)(aChar ^ 59);
                        break;
                    case 3:
                        act = (char) (aChar ^ 1);
                        break;
                    default:
                        act = (char) (aChar ^ 56);
                        break;
                }
                chars[i] = act;
                acted[i] = true;
            }
        }

        return new String(chars).intern();
    }


}
