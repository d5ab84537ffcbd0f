/*
 * Decides whether a class passes a chain of allow and reject rules, and remembers each answer in
 * one of two caches. isAllowed first checks the accepted and rejected maps. It then tries the
 * fixed allowed types, exact names, simple names and simple-name prefixes, then the configurable
 * included prefixes, the static excluded pattern and the configurable excluded prefixes, and
 * allows anything that falls through. Its finally block stores the outcome in the matching cache
 * and traces it once. The two setters replace a prefix set and empty both caches, so earlier
 * answers are worked out again under the new rules.
 */
package com.fenvetra.util.memory;

import com.fenvetra.ee.util.collections.ReferenceMap;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.string.StringSplitter;
import com.fenvetra.ee.util.string.StringUtils;

import java.lang.ref.PhantomReference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/** 
 * Decides whether a class is allowed and caches the decision per class until its prefixes change.
 * 
 */
public class ClassFilter
{
    /**
     * Checked with isAssignableFrom, so subclasses and implementations of each entry are allowed
     * before any name or prefix rule is tried. For example, any Map or Collection implementation
     * and any Throwable subclass passes here.
     */
    private static Class[] alwaysAllowedTypes =
        new Class[] {
            StackTraceElement.class,
            Throwable.class,
            String.class,
            Number.class,
            Boolean.class,
            AtomicBoolean.class,
            StringBuilder.class,
            StringBuffer.class,
            WeakReference.class,
            SoftReference.class,
            PhantomReference.class,
            AtomicReference.class,
            com.fenvetra.ee.util.collections.ReferenceMap.class,
            Map.class,
            Collection.class };

    /**
     * Compared with equals against the full class name.
     */
    private static String[] allowedClassNames = new String[] {fromXorChars(toXorChars(""))};

    /**
     * Compared with equals against the simple name produced by StringUtils.getSimpleName.
     */
    private static String[] allowedSimpleNames =
        new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    /**
     * Matched with startsWith against the simple name, unlike the included and excluded prefix
     * sets, which are matched against the full name.
     */
    private static String[] allowedPrefixes = new String[] {fromXorChars(toXorChars(""))};

    /**
     * Class names that are combined into the pattern of rejected classes.
     */
    private static String[] excludedNames =
        new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    private static Pattern excludedPattern;

    /**
     * Runs after excludedNames is assigned, because static initializers run in textual order.
     * Copying the names into a set collapses duplicates before the pattern is built once and
     * shared by all instances.
     */
    static
    {
        Set<String> excluded = new HashSet<String>();
        for (String s : excludedNames)
        {
            excluded.add(s);
        }
        excludedPattern = StringSplitter.toPattern(excluded, false);
    }

    /**
     * Used as a set: only the presence of a key matters, and every value is the shared
     * placeholder.
     */
    private ConcurrentMap<Class, Object> rejectedClasses;

    private ConcurrentMap<Class, Object> acceptedClasses;

    private Object placeholder;

    {
        rejectedClasses = new ReferenceMap<Class, Object>();
        acceptedClasses = new ReferenceMap<Class, Object>();
        placeholder = new Object();
    }

    private AgentLogger logger;

    /**
     * Replaces the whole excluded set in one atomic set call, then empties both caches, because an
     * answer cached under the old prefixes may no longer hold.
     */
    public void setExcludedPrefixes(Set<String> excludedPrefixes)
    {
        this.excludedPrefixes.set(excludedPrefixes);
        acceptedClasses.clear();
        rejectedClasses.clear();
    }

    /**
     * Same pattern as setExcludedPrefixes. Included prefixes outrank every exclusion, so a change
     * here can turn earlier rejections into acceptances once the caches are cleared.
     */
    public void setIncludedPrefixes(Set<String> includedPrefixes)
    {
        this.includedPrefixes.set(includedPrefixes);
        acceptedClasses.clear();
        rejectedClasses.clear();
    }

    private Set<String> emptyIncludes = Collections.emptySet();

    private Set<String> emptyExcludes = Collections.emptySet();

    /**
     * Starts as an empty set so isAllowed can iterate it before any setter has been called.
     */
    private AtomicReference<Set<String>> excludedPrefixes = new AtomicReference<Set<String>>(emptyExcludes);

    private AtomicReference<Set<String>> includedPrefixes = new AtomicReference<Set<String>>(emptyIncludes);

    ClassFilter(AgentLogger logger)
    {
        this.logger = logger;
    }

    /**
     * Both cache lookups come first, so a class already decided returns without running any rule;
     * otherwise the first rule that matches wins. Included prefixes are tested before both
     * exclusion checks. With includes {"com.a."} and excludes {"com."}, com.a.X is allowed, while
     * com.b.Y is rejected.
     */
    public boolean isAllowed(Class clazz)
    {
        String name = clazz.getName();
        String simpleName = StringUtils.getSimpleName(name);
        boolean log=false;
        if (acceptedClasses.containsKey(clazz))
        {
            return true;
        }
        if (rejectedClasses.containsKey(clazz))
        {
            return false;
        }
        try
        {
            // Types that are always allowed, including their subtypes
            for (Class allowedType : alwaysAllowedTypes)
            {
                if (allowedType.isAssignableFrom(clazz))
                {
                    log=true;
                    return true;
                }
            }
            // Allow exact class names
            for (String s : allowedClassNames)
            {
                if (name.equals(s))
                {
                    log=true;
                    return true;
                }
            }
            // Allow certain simple names
            for (String s : allowedSimpleNames)
            {
                if (simpleName.equals(s))
                {
                    log=true;
                    return true;
                }
            }
            for (String s : allowedPrefixes)
            {
                if (simpleName.startsWith(s))
                {
                    log=true;
                    return true;
                }
            }
            final Set<String> included = includedPrefixes.get();
            if (included.size() > 0)
            {
                for (String s : included)
                {
                    if (name.startsWith(s))
                    {
                        log=true;
                        return true;
                    }
                }
            }
            // matches() needs the whole class name to fit the pattern, not just its start.
            if (excludedPattern.matcher(name).matches())
            {
                log=false;
                return false;
            }
            for (String excluded : this.excludedPrefixes.get())
            {
                if (name.startsWith(excluded))
                {
                    log=false;
                    return false;
                }
            }
            // A class that no rule rejects is allowed by default.
            log = true;
            return true;
        }
        finally
        {
            // log carries the returned decision into this block, so every return from the try is
            // cached. putIfAbsent returns null only for the call that stored the class first,
            // which limits the trace message to once per cached class.
            if (log)
            {
                if (acceptedClasses.putIfAbsent(clazz, placeholder) == null && logger.isTraceEnabled())
                {
                    logger.trace(messages[0] + clazz);
                }
            }
            else
            {
                if (rejectedClasses.putIfAbsent(clazz, placeholder) == null && logger.isTraceEnabled())
                {
                    logger.trace(messages[1] + clazz);
                }
            }
        }

    }
    
    /**
     * Changes only a one-character input, XORing that character with 39. Empty or longer inputs
     * come back as their plain char arrays.
     */
    private static char[] toXorChars(String s)
    {
        char[] r = s.toCharArray();
        if(r.length == 1)
            r[0] = (char) (r[0] ^ 39);
        return r;
    }
    
    /**
     * XORs each character in place with a key chosen by its index modulo 5, so index 5 reuses the
     * key of index 0. The result is interned, so equal names share one String instance.
     */
    private static String fromXorChars(char[] ca)
    {
        for(int i = 0, len = ca.length; i < len; i++)
        {
            int key = 0;
            switch(i%5)
            {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 39;
                    break;
            }
            ca[i] = (char)(ca[i]^key);
        }
        return (new String(ca)).intern();
    }
    
    /**
     * Built at class load through the same two helpers. The first entry prefixes traces for
     * accepted classes and the second for rejected ones.
     */
    private static final String[] messages = new String[]
    {
    		fromXorChars(toXorChars("")),
    		fromXorChars(toXorChars(""))
    };


}
