package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * the class a rule is asked about: its loader and its name
 */
public class ClassContext implements ClassFilterContext
{
    private ClassLoader classLoader;
    private String className;
    private Class<?> type;

    public ClassContext(ClassLoader classLoader, String className)
    {
        this.classLoader = classLoader;
        this.className = className;
    }

    /**
     * points this context at another class, so that one instance serves a whole scan
     */
    public void setClass(Class<?> clazz)
    {
        this.classLoader = clazz.getClassLoader();
        this.className = clazz.getName();
        this.type = clazz;
    }

    /**
     * @return the class when it is loaded and was set, else null
     */
    public Class<?> getType()
    {
        return type;
    }

    public ClassLoader getClassLoader()
    {
        return classLoader;
    }

    public String getClassName()
    {
        return className;
    }

    public String getPrimaryKey()
    {
        return className;
    }

    public String getSecondaryKey()
    {
        return classLoader == null ? null : classLoader.getClass().getName();
    }

    public String toString()
    {
        return className;
    }
}
