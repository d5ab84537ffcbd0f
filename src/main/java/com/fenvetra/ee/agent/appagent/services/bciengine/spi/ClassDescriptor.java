/*
 * A value pair of class name and loader name, usable as a map or set key. equals and hashCode
 * treat a null field as equal only to null, and the hash is 37 times the class name's hash plus
 * the loader name's hash. toString prints name@loader, with null fields printed as "null".
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * a class name together with the name of its loader's class
 */
public class ClassDescriptor
{
    private final String className;
    private final String loaderName;

    public ClassDescriptor(String className, String loaderName)
    {
        this.className = className;
        this.loaderName = loaderName;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof ClassDescriptor))
        {
            return false;
        }
        ClassDescriptor other = (ClassDescriptor) obj;
        return (className == null ? other.className == null : className.equals(other.className))
                && (loaderName == null ? other.loaderName == null : loaderName.equals(other.loaderName));
    }

    public int hashCode()
    {
        return 37 * (className == null ? 0 : className.hashCode()) + (loaderName == null ? 0 : loaderName.hashCode());
    }

    public String toString()
    {
        return className + "@" + loaderName;
    }
}
