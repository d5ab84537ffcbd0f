/*
 * Describes the class a rule is checked against: always a loader and a name. After setClassFile it
 * also holds the class file's node, its visible annotation types and a ClassInfoProvider for
 * reading super types. The hierarchy queries convert the node to a ClassInfo once, on first use,
 * and cache it. They then climb the super classes through the provider with the same loader,
 * gathering interfaces along the way when asked. As a ClassFilterContext it offers the class name
 * as primary key and the loader's class name as secondary key.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfoProvider;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * the class a rule is asked about: its loader and its name, and, at load, its class file
 */
public class ClassContext implements ClassFilterContext
{
    private ClassLoader classLoader;
    private String className;
    private Object classNode;
    private ClassInfo classFile;
    /**
     * Starts as an empty array so annotation rules see no annotations, not null, before
     * setClassFile is called.
     */
    private String[] annotationTypes = new String[0];
    private ClassInfoProvider superTypes;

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
    }

    /**
     * gives the rules the class file of a class that is not loaded yet
     *
     * @param classNode the class file, read into an ASM {@code ClassNode}
     * @param annotationTypes the type names of the class file's visible annotations
     * @param superTypes reads the class file and the types above it
     */
    public void setClassFile(Object classNode, String[] annotationTypes, ClassInfoProvider superTypes)
    {
        this.classNode = classNode;
        this.annotationTypes = annotationTypes;
        this.superTypes = superTypes;
    }

    /**
     * @return the type names of the class file's visible annotations, none without a class file
     */
    public String[] getAnnotationTypes()
    {
        return annotationTypes;
    }

    /**
     * @return the internal names of the super classes, nearest first, as the class file and the types above it give them
     */
    public Set<String> getSuperClassNames()
    {
        // Passing null skips interface collection; only the super class chain is gathered.
        return walkSuperClasses(null);
    }

    /**
     * @return the internal names of the interfaces of the class and of its super classes, and of the interfaces they extend
     */
    public Set<String> getInterfaceNames()
    {
        Set<String> names = new LinkedHashSet<String>();
        // The returned super class set is not needed here; the walk is run only to fill the
        // interface set.
        walkSuperClasses(names);
        return names;
    }

    /**
     * reads the class file and the super classes above it, each once
     *
     * @param interfaces receives the interfaces of each class read, null when they are not wanted
     * @return the internal names of the super classes, nearest first
     */
    private Set<String> walkSuperClasses(Set<String> interfaces)
    {
        Set<String> names = new LinkedHashSet<String>();
        // Starts at the cached class file and steps to the ClassInfo of each super name, stopping
        // when a ClassInfo is null or not instrumentable. Without a class file the loop never runs
        // and the result is empty.
        for (ClassInfo info = classFile(); isRead(info); info = superTypes.getClassInfo(info.getSuperName(), classLoader))
        {
            if (interfaces != null)
            {
                addInterfaces(info, interfaces);
            }
            // Stops at a class with no super name, and also at a super name already collected,
            // which ends the walk if the provider's answers loop back. For a class file C
            // extending B extending A, where A names no super and all read as instrumentable, the
            // set holds B then A.
            if (info.getSuperName() == null || !names.add(info.getSuperName()))
            {
                break;
            }
        }
        return names;
    }

    private void addInterfaces(ClassInfo info, Set<String> names)
    {
        if (isRead(info))
        {
            for (String name : info.getInterfaces())
            {
                // Recurses only into an interface seen for the first time, so each interface is
                // read once and a repeated name cannot loop. An interface that cannot be read is
                // still listed, but its parents are not.
                if (names.add(name))
                {
                    addInterfaces(superTypes.getClassInfo(name, classLoader), names);
                }
            }
        }
    }

    private ClassInfo classFile()
    {
        // Converts the node at most once; a context with no node keeps returning null, which
        // leaves the hierarchy queries empty.
        if (classFile == null && classNode != null)
        {
            classFile = superTypes.fromClassNode(classNode, classLoader);
        }
        return classFile;
    }

    private static boolean isRead(ClassInfo info)
    {
        // A ClassInfo counts as read only when it is present and instrumentable; anything else
        // ends a walk.
        return info != null && info.isInstrumentable();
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
        // Null when the loader is null, as Class.getClassLoader reports for bootstrap classes.
        return classLoader == null ? null : classLoader.getClass().getName();
    }

    public String toString()
    {
        return className;
    }
}
