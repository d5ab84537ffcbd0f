/*
 * Static reflection helpers that find fields, methods, annotations and type names on classes and
 * objects, and that walk dotted paths of field and method tokens from a starting object to a final
 * value. Most lookups go through a cache keyed by class. A failed field or method lookup is stored
 * as the missingField or missingMethod sentinel, so a repeat request reports
 * REFLECTION_LOOKUP_FAILED and throws a shared quiet exception without searching again. Path reads
 * go from getValueWithOptions to splitPath to walkPath; walkPath calls resolveValue for each token
 * to pick a Field or Method, then reads or invokes it and records failures in a ReflectionOptions.
 * The static initializer must find both sentinels, or loading the class fails.
 */
package com.fenvetra.ee.agent.util.reflect;

import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorServiceKey;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ReferenceMap;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * NO_ARG_TYPES, NO_ARGS and INDEX_ARG_TYPES are used below but not declared here, so they come in
 * through ReflectionBase.
 */
public class ReflectionUtility extends ReflectionBase {

    /**
     * Log and exception texts, looked up by index throughout the class; each entry is built once
     * at class load by decodeChars and then decodeString. It is declared first because the logger
     * and the two shared exceptions below read entries 89, 125 and 126 while static fields are
     * initialized, and static initialization runs in textual order.
     */
    private static final String[] messages = {
    		// 0
            decodeString(decodeChars("")),
            // 1
            decodeString(decodeChars("")),
            // 2
            decodeString(decodeChars("")),
            // 3
            decodeString(decodeChars("")),
            // 4
            decodeString(decodeChars("")),
            // 5
            decodeString(decodeChars("")),
            // 6
            decodeString(decodeChars("")),
            // 7
            decodeString(decodeChars("")),
            // 8
            decodeString(decodeChars("")),
            // 9
            decodeString(decodeChars("")),
            // 10
            decodeString(decodeChars("")),
            // 11
            decodeString(decodeChars("")),
            // 12
            decodeString(decodeChars("")),
            // 13
            decodeString(decodeChars("")),
            // 14
            decodeString(decodeChars("")),
            // 15
            decodeString(decodeChars("")),
            // 16
            decodeString(decodeChars("")),
            // 17
            decodeString(decodeChars("")),
            // 18
            decodeString(decodeChars("")),
            // 19
            decodeString(decodeChars("")),
            // 20
            decodeString(decodeChars("")),
            // 21
            decodeString(decodeChars("")),
            // 22
            decodeString(decodeChars("")),
            // 23
            decodeString(decodeChars("")),
            // 24
            decodeString(decodeChars("")),
            // 25
            decodeString(decodeChars("")),
            // 26
            decodeString(decodeChars("")),
            // 27
            decodeString(decodeChars("")),
            // 28
            decodeString(decodeChars("")),
            // 29
            decodeString(decodeChars("")),
            // 30
            decodeString(decodeChars("")),
            // 31
            decodeString(decodeChars("")),
            // 32
            decodeString(decodeChars("")),
            // 33
            decodeString(decodeChars("")),
            // 34
            decodeString(decodeChars("")),
            // 35
            decodeString(decodeChars("")),
            // 36
            decodeString(decodeChars("")),
            // 37
            decodeString(decodeChars("")),
            // 38
            decodeString(decodeChars("")),
            // 39
            decodeString(decodeChars("")),
            // 40
            decodeString(decodeChars("")),
            // 41
            decodeString(decodeChars("")),
            // 42
            decodeString(decodeChars("")),
            // 43
            decodeString(decodeChars("")),
            // 44
            decodeString(decodeChars("")),
            // 45
            decodeString(decodeChars("")),
            // 46
            decodeString(decodeChars("")),
            // 47
            decodeString(decodeChars("")),
            // 48
            decodeString(decodeChars("")),
            // 49
            decodeString(decodeChars("")),
            // 50
            decodeString(decodeChars("")),
            // 51
            decodeString(decodeChars("")),
            // 52
            decodeString(decodeChars("")),
            // 53
            decodeString(decodeChars("")),
            // 54
            decodeString(decodeChars("")),
            // 55
            decodeString(decodeChars("")),
            // 56
            decodeString(decodeChars("")),
            // 57
            decodeString(decodeChars("")),
            // 58
            decodeString(decodeChars("")),
            // 59
            decodeString(decodeChars("")),
            // 60
            decodeString(decodeChars("")),
            // 61
            decodeString(decodeChars("")),
            // 62
            decodeString(decodeChars("")),
            // 63
            decodeString(decodeChars("")),
            // 64
            decodeString(decodeChars("")),
            // 65
            decodeString(decodeChars("")),
            // 66
            decodeString(decodeChars("")),
            // 67
            decodeString(decodeChars("")),
            // 68
            decodeString(decodeChars("")),
            // 69
            decodeString(decodeChars("")),
            // 70
            decodeString(decodeChars("")),
            // 71
            decodeString(decodeChars("")),
            // 72
            decodeString(decodeChars("")),
            // 73
            decodeString(decodeChars("")),
            // 74
            decodeString(decodeChars("")),
            // 75
            decodeString(decodeChars("")),
            // 76
            decodeString(decodeChars("")),
            // 77
            decodeString(decodeChars("")),
            // 78
            decodeString(decodeChars("")),
            // 79
            decodeString(decodeChars("")),
            // 80
            decodeString(decodeChars("")),
            // 81
            decodeString(decodeChars("")),
            // 82
            decodeString(decodeChars("")),
            // 83
            decodeString(decodeChars("")),
            // 84
            decodeString(decodeChars("")),
            // 85
            decodeString(decodeChars("")),
            // 86
            decodeString(decodeChars("")),
            // 87
            decodeString(decodeChars("")),
            // 88
            decodeString(decodeChars("")),
            // 89
            decodeString(decodeChars("")),
            // 90
            decodeString(decodeChars("")),
            // 91
            decodeString(decodeChars("")),
            // 92
            decodeString(decodeChars("")),
            // 93
            decodeString(decodeChars("")),
            // 94
            decodeString(decodeChars("")),
            // 95
            decodeString(decodeChars("")),
            // 96
            decodeString(decodeChars("")),
            // 97
            decodeString(decodeChars("")),
            // 98
            decodeString(decodeChars("")),
            // 99
            decodeString(decodeChars("")),
            // 100
            decodeString(decodeChars("")),
            // 101
            decodeString(decodeChars("")),
            // 102
            decodeString(decodeChars("")),
            // 103
            decodeString(decodeChars("")),
            // 104
            decodeString(decodeChars("")),
            // 105
            decodeString(decodeChars("")),
            // 106
            decodeString(decodeChars("")),
            // 107
            decodeString(decodeChars("")),
            // 108
            decodeString(decodeChars("")),
            // 109
            decodeString(decodeChars("")),
            // 110
            decodeString(decodeChars("")),
            // 111
            decodeString(decodeChars("")),
            // 112
            decodeString(decodeChars("")),
            // 113
            decodeString(decodeChars("")),
            // 114
            decodeString(decodeChars("")),
            // 115
            decodeString(decodeChars("")),
            // 116
            decodeString(decodeChars("")),
            // 117
            decodeString(decodeChars("")),
            // 118
            decodeString(decodeChars("")),
            // 119
            decodeString(decodeChars("")),
            // 120
            decodeString(decodeChars("")),
            // 121
            decodeString(decodeChars("")),
            // 122
            decodeString(decodeChars("")),
            // 123
            decodeString(decodeChars("")),
            // 124
            decodeString(decodeChars("")),
            // 125
            decodeString(decodeChars("")),
            // 126
            decodeString(decodeChars("")),

    };

    /**
     * Fetched once at class load; reportError sends each fail-fast lookup failure through its boot
     * service provider.
     */
    private static final BootExtension bootExtension = JavaAgentBootExtension.getInstance();

    /**
     * Upper bound on how many widened parameter signatures collectSuperSignatures gathers for one
     * lookup, which caps the getMethod or getDeclaredMethod attempts made by
     * findMethodBySignature.
     */
    private static final int MAX_METHOD_CANDIDATES = 10;
    private static final String[] EMPTY_STRINGS = new String[0];
    /**
     * Per class, maps a method name plus its parameter type names to the resolved Method or to
     * missingMethod. Classes are compared by identity, so same-named classes from different
     * loaders get separate entries. Read and written by invokeCachedMethod and read by
     * getCachedMethod.
     */
    private static ConcurrentMap<Class, ReferenceMap<com.fenvetra.ee.util.reflect.MethodCacheKey, Method>> methodCache = new ReferenceMap<Class, ReferenceMap<com.fenvetra.ee.util.reflect.MethodCacheKey, Method>>(
            ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS
    );
    /**
     * Per runtime class, maps one path token to the Field or Method that resolveValue chose for
     * it, or to NULL_MARKER when resolution failed, so a failed token is not searched again until
     * clearCaches runs.
     */
    private static ReferenceMap<Class, ReferenceMap<String, Object>> valueCache = new ReferenceMap<Class, ReferenceMap<String, Object>>();
    /**
     * Both keyed by the whole method token text, name and parenthesized arguments included;
     * parseParams fills the pair together, so for one token the types and values line up by
     * position.
     */
    private static Map<String, Class[]> paramTypeCache = new ConcurrentHashMap<String, Class[]>();
    private static Map<String, Object[]> paramValueCache = new ConcurrentHashMap<String, Object[]>();
    /**
     * Split result of each dotted path string seen by getValueWithOptions; it has no size limit,
     * and clearCaches does not empty it.
     */
    private static Map<String, String[]> pathCache = new ConcurrentHashMap<String, String[]>();
    // fields found or missing, one cache for each way of looking them up: declared, inherited, public
    private static ConcurrentMap<Class, ConcurrentMap<String, Field>> fieldCache = new ReferenceMap<Class, ConcurrentMap<String, Field>>(
            ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS
    );
    private static ConcurrentMap<Class, ConcurrentMap<String, Field>> inheritedFieldCache = new ReferenceMap<Class, ConcurrentMap<String, Field>>(
            ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS
    );
    private static ConcurrentMap<Class, ConcurrentMap<String, Field>> publicFieldCache = new ReferenceMap<Class, ConcurrentMap<String, Field>>(
            ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS
    );
    /**
     * Interface names per class: every interface reachable from it (getAllSuperTypeNames) and only
     * those it lists directly (getDirectInterfaceNames). Callers get the cached arrays themselves
     * and must not write into them.
     */
    private static ReferenceMap<Class, String[]> allSuperTypeNameCache = new ReferenceMap<Class, String[]>();
    private static ReferenceMap<Class, String[]> interfaceNameCache = new ReferenceMap<Class, String[]>();
    private static ReferenceMap<Class, String[]> nameCache = new ReferenceMap<Class, String[]>();
    /**
     * Volatile, so a logger swapped in by initLogger is seen by every thread; it starts as an
     * AgentLoggerImpl so that logging already works while the class initializes.
     */
    private static volatile com.fenvetra.ee.util.logging.AgentLogger logger = new com.fenvetra.ee.util.logging.AgentLoggerImpl(messages[89]);
    /**
     * Sentinels compared by identity against cache entries to mark failed lookups; the static
     * initializer sets both.
     */
    private static Method missingMethod = null;
    private static Field missingField = null;
    /**
     * One shared instance of each is thrown whenever a cache already holds a sentinel. Both are
     * built with a second argument of true, and getFieldQuietly and invokeQuietly skip logging any
     * error whose isQuiet() is true.
     */
    private static ReflectionException missingFieldException = new ReflectionException(messages[125], true);
    private static ReflectionException missingMethodException = new ReflectionException(messages[126], true);
    /**
     * Cache of declared annotations per Method and of member methods per annotation type, both
     * built with WEAK reference types on both sides.
     */
    private static ReferenceMap<Method, Annotation[]> methodAnnotationCache = new ReferenceMap<Method, Annotation[]>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK);
    private static ReferenceMap<Class<? extends Annotation>, Method[]> annotationMethodCache = new ReferenceMap<Class<? extends Annotation>, Method[]>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK);
    /**
     * Declared fields per class for getFieldsOf, built with WEAK reference types and an initial
     * size of 32.
     */
    private static Map<Class, Field[]> declaredFieldCache = new ReferenceMap<Class, Field[]>(32, ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK);
    /**
     * Bounded by clearing it completely once it holds MAX_CACHE_SIZE entries; array types are
     * never stored, only their component types.
     */
    private static final ReferenceMap<Class<?>, String> simpleNameCache = new ReferenceMap<Class<?>, String>();
    private int instanceCounter = 0;
    private static final int MAX_CACHE_SIZE = 1000;
    /**
     * Per class, the annotations from getAnnotations (inherited ones included) or from
     * getDeclaredAnnotations, kept as lists of WeakReference; the class side uses WEAK and the
     * list side STRONG reference types.
     */
    private static final ReferenceMap<Class<?>, List<WeakReference<Annotation>>> allAnnotationCache = new ReferenceMap<Class<?>, List<WeakReference<Annotation>>>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.STRONG);
    private static final ReferenceMap<Class<?>, List<WeakReference<Annotation>>> declaredAnnotationCache = new ReferenceMap<Class<?>, List<WeakReference<Annotation>>>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.STRONG);
    /**
     * Stored in valueCache in place of null, because a null from get cannot be told apart from an
     * absent entry; resolveValue turns it back into null before returning.
     */
    private static final Object NULL_MARKER = new Object();
    /**
     * Token separator for splitPath; it splits only outside parentheses and only when not preceded
     * by a backslash.
     */
    private static final char SEPARATOR = '.';
    private static String extraMessage;

    static {
        try {
            // Takes as missingMethod a private, no-argument, void method declared here; noOp fits
            // that test, and if several fitted, the last one listed would win.
            for (Method m : ReflectionUtility.class.getDeclaredMethods()) {
                if (m.getParameterTypes().length == 0 && m.getReturnType() == void.class && Modifier.isPrivate(m.getModifiers())) missingMethod = m;
            }
            // Any declared field of type Field is taken; missingField is such a field, so it ends
            // up holding its own reflective object.
            for (Field f : ReflectionUtility.class.getDeclaredFields()) {
                if (f.getType() == Field.class) missingField = f;
            }
            // Without both sentinels the caches could not mark failures, so initialization is
            // stopped: this IllegalStateException is caught below, logged at debug and rethrown
            // wrapped, so the first use of the class fails with ExceptionInInitializerError.
            if (missingField == null || missingMethod == null) {
                throw new IllegalStateException(messages[124]);
            }
        } catch (Exception e) {
            logger.debug(decodeString(decodeChars("")), e);
            throw new IllegalStateException(e);
        }
        extraMessage = decodeString(decodeChars(""));
    }

    /**
     * Empty body; its Method object serves as the missingMethod sentinel. invokeMethod and
     * invokeCachedMethod throw rather than invoke a method equal to it.
     */
    private static void noOp() {

    }

    /**
     * Replaces the initial logger with a log4j logger of the same name (entry 89) wrapped in
     * LoggerAdapter. Calls made after this anywhere in the class log through it.
     */
    public static void initLogger() {
        logger = new LoggerAdapter(Logger.getLogger(messages[89]));
    }

    /**
     * Empties the method, field, value, parameter and class annotation caches, so later lookups
     * search again and earlier failures are forgotten. The interface name caches, pathCache,
     * simpleNameCache, declaredFieldCache and the method annotation caches keep their contents.
     */
    public static void clearCaches() {
        methodCache.clear();
        fieldCache.clear();
        inheritedFieldCache.clear();
        publicFieldCache.clear();
        valueCache.clear();
        paramTypeCache.clear();
        paramValueCache.clear();
        allAnnotationCache.clear();
        declaredAnnotationCache.clear();
    }

    /**
     * obj must not be null; gives the runtime class's binary name, such as Outer$Inner for a
     * nested class.
     */
    public static String getObjectClassName(Object obj) {
        return getClassName(obj.getClass());
    }

    /**
     * Serves a cached answer first. Arrays recurse on the component type and append entry 39 per
     * level, so String[][] is built as two appends onto the simple name of String, and array types
     * themselves are never cached. A newly computed name is cached, after the whole cache is
     * cleared if it already holds MAX_CACHE_SIZE entries.
     */
    public static String getSimpleClassName(Class<?> clazz) {
        String name = simpleNameCache.get(clazz);
        if (name != null) {
            return name;
        }
        if (clazz.isArray()) {
            return getSimpleClassName(clazz.getComponentType()) + messages[39]; 
        }
        String simpleName;
        try {
            simpleName = clazz.getSimpleName();
            if (simpleNameCache.entryCount() >= MAX_CACHE_SIZE) {
                simpleNameCache.clear();
            }
            simpleNameCache.putIfAbsent(clazz, simpleName);
        } catch (InternalError is) {
            // Class.getSimpleName can throw InternalError for a class whose recorded nesting is
            // malformed, so the name is rebuilt by hand from getName.
            if (logger.isDebugEnabled()) {
                StringBuilder s = new StringBuilder();
                s.append(messages[38] + clazz.getName() + ""); 
                s.append(messages[40]); 
                logger.debug(s.toString(), is);
            }
            // A top-level class keeps its full name. For a nested class the enclosing class name
            // is cut off the front and the rest goes to stripOuterClassName, so Outer$Inner
            // becomes $Inner and then Inner, and Outer$1Local becomes $1Local and then Local.
            Class enclosingClass = clazz.getEnclosingClass();
            if (enclosingClass == null) {
                return clazz.getName();
            } else {
                return stripOuterClassName(
                        clazz.getName().substring(enclosingClass.getName().length()));
            }
        }
        return simpleName;
    }

    /**
     * Removes what comes before the simple name: a leading $ plus any digits right after it
     * ($1Local gives Local), or otherwise everything up to and including the last $ (A$B gives B).
     * A name with no $ comes back unchanged.
     */
    protected static String stripOuterClassName(String fakeSimpleClassName) {
        int length = fakeSimpleClassName.length();
        if (length >= 1 && fakeSimpleClassName.charAt(0) == '$') {
            int index = 1;
            while (index < length && Character.isDigit(fakeSimpleClassName.charAt(index))) {
                index++;
            }
            return fakeSimpleClassName.substring(index);
        }
        int pos = fakeSimpleClassName.lastIndexOf('$');
        if (pos == -1) {
            return fakeSimpleClassName;
        }
        return fakeSimpleClassName.substring(pos + 1);
    }

    public static String getClassName(Class<?> clazz) {
        return clazz.getName();
    }

    /**
     * Null when the class has no code source, as is usual for classes from the bootstrap loader;
     * otherwise the URL of the jar or directory it was loaded from, as text.
     */
    public static String getCodeLocation(Class c) {
        java.security.CodeSource source = c.getProtectionDomain().getCodeSource();
        return source == null ? null : source.getLocation().toString();
    }

    /**
     * True when clazz itself has the name, when any interface reachable from it has it
     * (hasSuperType), or when any superclass has it (hasAncestorNamed); the checks run in that
     * order and stop at the first hit.
     */
    public static boolean hasType(Class clazz, String typeName) {
        if (clazz.getName().equals(typeName)) {
            return true;
        } else if (hasSuperType(clazz, typeName)) {
            return true;
        } else return (hasAncestorNamed(clazz, typeName));
    }

    /**
     * Only the interfaces clazz lists directly are checked. For a class declared with implements
     * List, a query for java.util.Collection is false, because Collection is a superinterface of
     * List, and interfaces listed on superclasses are not seen either.
     */
    public static boolean implementsInterface(Class clazz, String interfaceName) {
        String[] ifaceNames = getDirectInterfaceNames(clazz);
        for (int index = 0; index < ifaceNames.length; index++) {
            if (interfaceName.equals(ifaceNames[index])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks clazz and then each superclass, checking only the interfaces each one lists directly.
     * Superinterfaces are not followed, so a class implementing List is not found for Collection
     * here; hasSuperType covers that case.
     */
    public static boolean inheritsInterface(Class clazz, String interfaceName) {
        Class temp = clazz;
        while (temp != null) {
            String[] ifaceNames = getDirectInterfaceNames(temp);
            for (int index = 0; index < ifaceNames.length; index++) {
                if (interfaceName.equals(ifaceNames[index])) {
                    return true;
                }
            }
            temp = temp.getSuperclass();
        }
        return false;
    }

    /**
     * Returns true if the class implements one or more matching interfaces
     *
     * @param clazz
     * @param interfaceMatcher
     * @return true if the class implements one or more matching interfaces
     */
    public static boolean hasSuperTypeMatching(Class clazz, StringMatch interfaceMatcher) {
        // Same walk as inheritsInterface with a matcher: the direct interfaces of each class in
        // the superclass chain, not their superinterfaces and not the superclass names.
        Class temp = clazz;
        while (temp != null) {
            String[] ifaceNames = getDirectInterfaceNames(temp);
            for (int index = 0; index < ifaceNames.length; index++) {
                if (interfaceMatcher.matchString(ifaceNames[index])) {
                    return true;
                }
            }
            temp = temp.getSuperclass();
        }
        return false;
    }

    /**
     * Cached names of the interfaces clazz lists directly, in declaration order. Two threads may
     * both compute a missing entry; the later put just replaces an equal array.
     */
    private static String[] getDirectInterfaceNames(Class clazz) {
        String[] namesCopy;
        String[] cached = interfaceNameCache.get(clazz);
        if (cached == null) {
            Class[] ifaces = clazz.getInterfaces();
            namesCopy = new String[ifaces.length];
            for (int index = 0, length = ifaces.length; index < length; index++) {
                namesCopy[index] = ifaces[index].getName();
            }
            interfaceNameCache.put(clazz, namesCopy);
        } else {
            namesCopy = cached;
        }
        return namesCopy;
    }

    /**
     * Direct interfaces of clazz only, as in implementsInterface.
     */
    public static boolean implementsInterfaceMatching(Class clazz, StringMatch interfaceMatcher) {
        String[] ifaceNames = getDirectInterfaceNames(clazz);
        for (int index = 0; index < ifaceNames.length; index++) {
            if (interfaceMatcher.matchString(ifaceNames[index])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches only interface names from getAllSuperTypeNames; superclass names are not in that
     * list, which is why hasType adds hasAncestorNamed.
     */
    public static boolean hasSuperType(Class clazz, String typeName) {
        String[] names = getAllSuperTypeNames(clazz);
        for (int index = 0; index < names.length; index++) {
            if (names[index].equals(typeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds once per class the names of every interface reachable from clazz: for a class, the
     * interfaces of it and of each superclass with all their superinterfaces; for an interface,
     * its superinterfaces but not itself. The LinkedHashSet drops repeats and keeps first-found
     * order, so for class C implements I, with superclass B implements J and J extends K, the
     * result is I, J, K.
     */
    public static String[] getAllSuperTypeNames(Class clazz) {
        String[] cached = allSuperTypeNameCache.get(clazz);
        if (cached == null) {
            LinkedHashSet names = new LinkedHashSet();
            if (clazz.isInterface()) {
                collectInterfaceNames(clazz, names);
            } else {
                collectSuperTypeNames(clazz, names);
            }
            cached = (String[]) names.toArray(new String[names.size()]);
            allSuperTypeNameCache.put(clazz, cached);
        }
        return cached;
    }

    /**
     * The loop stops when temp has no superclass, so the body never runs for Object itself or for
     * a primitive type, and those get an empty list.
     */
    private static void collectSuperTypeNames(Class clazz, LinkedHashSet<String> names) {
        Class temp = clazz;
        while (temp.getSuperclass() != null) {
            Class[] ifaces = temp.getInterfaces();
            for (int index = 0; index < ifaces.length; index++) {
                names.add(ifaces[index].getName());
                collectInterfaceNames(ifaces[index], names);
            }
            temp = temp.getSuperclass();
        }
    }

    /**
     * Depth first: each direct interface is added, then all of its own superinterfaces, before the
     * next direct one; a name met a second time keeps its first position.
     */
    private static void collectInterfaceNames(Class clazz, LinkedHashSet<String> names) {
        Class[] ifaces = clazz.getInterfaces();
        for (int index = 0; index < ifaces.length; index++) {
            Class iface = ifaces[index];
            names.add(iface.getName());
            collectInterfaceNames(iface, names);
        }
    }


    /**
     * Tests the matcher against the same set of reachable interface names that hasSuperType uses;
     * superclass names are not included.
     */
    public static boolean anySuperTypeMatches(Class clazz, StringMatch superTypeMatcher) {
        String[] names = getAllSuperTypeNames(clazz);
        for (int index = 0; index < names.length; index++) {
            if (superTypeMatcher.matchString(names[index])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when clazz is parentClass itself, a subclass of it, or an implementation of it.
     */
    public static boolean isSubtypeOf(Class clazz, Class parentClass) {
        return parentClass.isAssignableFrom(clazz);
    }

    /**
     * clazz must have a superclass: for Object, an interface or a primitive type getSuperclass
     * returns null and this throws NullPointerException. Only the immediate superclass is
     * compared.
     */
    public static boolean superclassNameEquals(Class clazz, String superclassName) {
        return clazz.getSuperclass().getName().equals(superclassName);
    }

    /**
     * Same precondition as superclassNameEquals; only the immediate superclass's name is matched.
     */
    public static boolean superclassNameMatches(Class clazz, StringMatch superclassNameMatcher) {
        return superclassNameMatcher.matchString(clazz.getSuperclass().getName());
    }

    /**
     * Tests the name of each superclass up the chain, Object included, but not the name of clazz
     * itself; stops at the first match.
     */
    public static boolean anySuperclassNameMatches(Class clazz, StringMatch superclassNameMatcher) {
        Class temp = clazz;
        while (temp != null && temp.getSuperclass() != null) {
            if (superclassNameMatcher.matchString(temp.getSuperclass().getName())) {
                return true;
            }
            temp = temp.getSuperclass();
        }
        return false;
    }

    /**
     * Recursive superclass walk that compares each superclass's name with name, never klass
     * itself; it answers false once it reaches a class named by entry 41 or a class with no
     * superclass.
     */
    public static boolean hasAncestorNamed(Class klass, String name) {
        if (klass.getName().equals(messages[41])) {
            return false;
        }
        if (klass.getSuperclass() == null) {
            return false;
        }
        if (klass.getSuperclass().getName().equals(name)) {
            return true;
        }
        return hasAncestorNamed(klass.getSuperclass(), name);
    }

    /**
     * Same walk as hasAncestorNamed, with the matcher in place of an exact name.
     */
    public static boolean hasAncestorMatching(Class klass, StringMatch stringMatcher) {
        if (klass.getName().equals(messages[41])) {
            return false;
        }
        Class superClass = klass.getSuperclass();
        if (superClass == null) {
            return false;
        }
        if (stringMatcher.matchString(superClass.getName())) {
            return true;
        }
        return hasAncestorMatching(klass.getSuperclass(), stringMatcher);
    }

    /**
     * True when a value of the first argument's type can be assigned to the second argument's
     * type: isAssignableTo(String.class, Object.class) is true, and the reverse is false.
     */
    public static boolean isAssignableTo(Class superClass, Class checkSubClass) {
        return checkSubClass.isAssignableFrom(superClass);
    }

    /**
     * Only annotations written on clazz itself, taken from the cached declared list; annotations
     * inherited from superclasses are not seen.
     */
    public static boolean hasDeclaredAnnotation(Class clazz, String name) {
        for (Annotation annotation : declaredAnnotationsOf(clazz)) {
            if (annotation.annotationType().getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the declared annotations of clazz and then of each superclass until the chain ends;
     * interfaces are not searched.
     */
    public static boolean hasInheritedAnnotation(Class clazz, String name) {
        for (; clazz != null; clazz = clazz.getSuperclass()) {
            for (Annotation annotation : declaredAnnotationsOf(clazz)) {
                if (annotation.annotationType().getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For clazz and each superclass, finds declared annotations whose type name is entry 99 or 97,
     * calls their no-argument member named by entry 96, and tests the name of each Class in the
     * returned array. Any failure, including a result that is not a Class array, is logged at
     * error and the answer is then false.
     */
    public static boolean matchesAnnotationClassValue(Class clazz, StringMatch classNameMatcher) {
        try {
            Class candidate = clazz;
            while (candidate != null) {
                for (Annotation annotation : getAnnotationsArray(candidate)) {
                    String name = annotation.annotationType().getName();
                    if (name.equals(messages[99]) || name.equals(messages[97])) {
                        Class[] values = (Class[]) invokeNoArg(annotation, messages[96]);
                        // A null member value leaves nothing to test for this annotation; the scan
                        // continues with the next one.
                        if (values == null) {
                            continue;
                        }
                        for (Class value : values) {
                            if (classNameMatcher.matchString(value.getName())) {
                                return true;
                            }
                        }
                    }
                }
                candidate = candidate.getSuperclass();
            }
        } catch (Exception e) {
            logger.error(messages[98], e);
        }
        return false;
    }

    private static List<Annotation> declaredAnnotationsOf(Class type) {
        return getDeclaredAnnotationList(type);
    }

    /**
     * Like hasDeclaredAnnotation, with a matcher instead of an exact name.
     */
    public static boolean hasDeclaredAnnotationMatching(Class clazz, StringMatch nameMatcher) {
        for (Annotation annotation : declaredAnnotationsOf(clazz)) {
            if (nameMatcher.matchString(annotation.annotationType().getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAnnotationOfType(Class clazz, Class candidate) {
        if (null == clazz) {
            return false;
        }

        if (isObjectClass(clazz)) {
            return false;
        }

        for (Annotation declaredAnnotation : getAllAnnotationList(clazz)) {
            if (declaredAnnotation.annotationType().getName().equals(candidate.getName())) {
                return true;
            }
        }

        Class superClass = clazz.getSuperclass();
        return hasAnnotationOfType(superClass, candidate);
    }

    private static boolean isObjectClass(Class<?> clazz) {
        return clazz == Object.class;
    }

    /**
     * An exact match expressed as an EQUALS StringMatch, so the walk in hasAnnotationMatching is
     * reused.
     */
    public static boolean hasAnnotationNamed(Class clazz, String annotationName) {
        return hasAnnotationMatching(clazz, new StringMatch(StringMatchType.EQUALS, annotationName));
    }

    /**
     * Same walk as hasAnnotationOfType, testing each annotation type name with the matcher.
     */
    public static boolean hasAnnotationMatching(Class clazz, StringMatch annotationMatcher) {
        if (clazz == null || isObjectClass(clazz)) {
            return false;
        }

        for (Annotation declaredAnnotation : getAllAnnotationList(clazz)) {
            if (annotationMatcher.matchString(declaredAnnotation.annotationType().getName())) {
                return true;
            }
        }

        Class superClass = clazz.getSuperclass();
        return hasAnnotationMatching(superClass, annotationMatcher);
    }

    private static List<Annotation> getAllAnnotationList(Class<?> clazz) {
        return loadAnnotations(clazz, AnnotationType.ALL_ANNOTATIONS, allAnnotationCache);
    }

    private static List<Annotation> getDeclaredAnnotationList(Class<?> clazz) {
        return loadAnnotations(clazz, AnnotationType.DECLARED_ANNOTATIONS, declaredAnnotationCache);
    }

    /**
     * On a miss, reads the annotations, caches them as weak references and returns a list view
     * over the array just read; a class without annotations is cached as an empty list. On a hit,
     * returns only the annotations whose references are still set, so a later call can return
     * fewer than the first one did.
     */
    private static List<Annotation> loadAnnotations(Class<?> clazz, AnnotationType type, Map<Class<?>, List<WeakReference<Annotation>>> cache) {
        List<WeakReference<Annotation>> annotations = cache.get(clazz);
        if (annotations == null) {
            Annotation[] array = type == AnnotationType.ALL_ANNOTATIONS ? clazz.getAnnotations() : clazz.getDeclaredAnnotations();
            if (array.length > 0) {
                annotations = new LinkedList<WeakReference<Annotation>>();
                for (Annotation annotation : array) {
                    annotations.add(new WeakReference<Annotation>(annotation));
                }
                cache.put(clazz, annotations);
                // The first call answers from the array it just read, so its result is complete
                // even if a reference is cleared right afterwards.
                return Arrays.asList(array);
            } else {
                cache.put(clazz, (annotations = Collections.emptyList()));
            }
        }
        if (annotations.size() > 0) {
            return dereferenceAll(annotations);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Copies the referents that are still set into a new list and skips cleared ones; the caller
     * owns the returned list.
     */
    private static <E> List<E> dereferenceAll(List<WeakReference<E>> refs) {
        List<E> links = new LinkedList<E>();
        for (WeakReference<? extends E> ref : refs) {
            E item = ref.get();
            if (item != null) {
                links.add(item);
            }
        }
        return links;
    }

    public static Object getAnnotationAttribute(
            Object obj,
            String annotationName,
            String attributeName
    ) throws ReflectionException {
        // Reads an attribute of an annotation declared directly on obj's class (inherited ones are
        // not searched), matching the annotation type and member by name. Access failures and
        // exceptions thrown by the member become ReflectionException, the latter with the member's
        // own exception as cause; null means no match, since a present annotation member cannot
        // hold null.
        final Annotation[] annotations = getAnnotationsArray(obj.getClass());
        for (final Annotation annotation : annotations) {
            // The member list comes from annotationMethodCache for every annotation, before its
            // type name is checked.
            final Method methods[] = getAnnotationMethods(annotation.annotationType());
            if (annotation.annotationType().getName().equals(annotationName)) {
                for (final Method method : methods) {
                    String name = method.getName();
                    if (name.equals(attributeName)) {
                        try {
                            method.setAccessible(true);
                            return method.invoke(annotation);
                        } catch (IllegalAccessException e) {
                            throw new ReflectionException(
                                    messages[30]
                                            + annotationName + messages[7]
                                            + obj.getClass().getName()
                                            + "", e);
                        } catch (InvocationTargetException e) {
                            throw new ReflectionException(
                                    messages[30]
                                            + annotationName + messages[18]
                                            + ""
                                            + obj.getClass().getName() + messages[0],
                                    e.getTargetException());
                        }
                    }
                }
            }
        }
        return null;
    }


    public static Object getMethodAnnotationAttribute(
            Method method,
            String annotationName,
            String attributeName
    ) throws ReflectionException {
        // Same lookup as getAnnotationAttribute, over the annotations declared on method, which
        // come from methodAnnotationCache.
        final Annotation[] annotations = getMethodAnnotations(method);
        for (final Annotation annotation : annotations) {
            final Method methods[] = getAnnotationMethods(annotation.annotationType());
            if (annotation.annotationType().getName().equals(annotationName)) {
                for (final Method _method : methods) {
                    if (_method.getName().equals(attributeName)) {
                        try {
                            _method.setAccessible(true);
                            return _method.invoke(annotation);
                        } catch (IllegalAccessException e) {
                            throw new ReflectionException(
                                    messages[30]
                                            + annotationName + messages[7]
                                            + method.getName()
                                            + "", e);
                        } catch (InvocationTargetException e) {
                            throw new ReflectionException(
                                    messages[30]
                                            + annotationName + messages[18]
                                            + ""
                                            + method.getClass().getName() + messages[0],
                                    e.getTargetException());
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Object getAnnotationAttributeFromSet(
            Object obj,
            Set<String> annotationNames,
            String attributeName
    ) throws ReflectionException {
        // Like getAnnotationAttribute but accepts any of several type names; the first annotation
        // in declared order that matches and has the member supplies the value.
        Annotation[] annotations = getAnnotationsArray(obj.getClass());
        for (final Annotation annotation : annotations) {
            Method methods[] = getAnnotationMethods(annotation.annotationType());
            if (annotationNames.contains(annotation.annotationType().getName())) {
                for (final Method method : methods) {
                    if (method.getName().equals(attributeName)) {
                        try {
                            method.setAccessible(true);
                            return method.invoke(annotation);
                        } catch (IllegalAccessException e) {
                            throw new ReflectionException(messages[19]
                                    + annotationNames + messages[18]
                                    + ""
                                    + obj.getClass().getName()
                                    + "", e);
                        } catch (InvocationTargetException e) {
                            throw new ReflectionException(messages[20]
                                    + annotationNames + messages[18]
                                    + ""
                                    + obj.getClass().getName() + messages[0],
                                    e.getTargetException());
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Object getInheritedAnnotationAttribute(
            Class clazz,
            Set<String> annotationNames,
            String attributeName
    ) throws ReflectionException {
        // Tries clazz and then each superclass; the nearest class with a matching annotation
        // member wins, so a subclass's value hides its superclass's.
        for (Class klass = clazz; klass != null; klass = klass.getSuperclass()) {
            Object value;
            if ((value = getAnnotationAttributeOf(klass, annotationNames, attributeName)) != null) {
                return value;
            }
        }
        return null;
    }

    private static Object getAnnotationAttributeOf(
            Class clazz,
            Set<String> annotationNames,
            String attributeName
    ) throws ReflectionException {
        // One step of getInheritedAnnotationAttribute, over that class's declared annotations
        // only.
        for (final Annotation annotation : getAnnotationsArray(clazz)) {
            Method methods[] = getAnnotationMethods(annotation.annotationType());
            if (annotationNames.contains(annotation.annotationType().getName())) {
                for (final Method method : methods) {
                    if (method.getName().equals(attributeName)) {
                        try {
                            method.setAccessible(true);
                            return method.invoke(annotation);
                        } catch (IllegalAccessException e) {
                            throw new ReflectionException(messages[19]
                                    + annotationNames + messages[18]
                                    + ""
                                    + clazz.getName()
                                    + "", e);
                        } catch (InvocationTargetException e) {
                            throw new ReflectionException(messages[20]
                                    + annotationNames + messages[18]
                                    + ""
                                    + clazz.getName() + messages[0],
                                    e.getTargetException());
                        }
                    }
                }
            }
        }
        return null;
    }

    private static Annotation[] getAnnotationsArray(Class obj) {
        // Declared annotations only, copied into a new array from the cached list.
        final List<Annotation> annotations = getDeclaredAnnotationList(obj);
        return annotations.toArray(new Annotation[annotations.size()]);
    }

    private static Annotation[] getMethodAnnotations(Method method) {
        // Cached declared annotations of one method; all callers share the same array.
        Annotation[] annotations = methodAnnotationCache.get(method);
        if (annotations == null) {
            annotations = method.getDeclaredAnnotations();
            if (annotations == null) {
                annotations = new Annotation[0];
            }
            methodAnnotationCache.put(method, annotations);
        }
        return annotations;
    }

    private static Method[] getAnnotationMethods(Class<? extends Annotation> annotationType) {
        // Cached members of an annotation type; its declared methods are its attribute accessors.
        Method[] annotationMethod = annotationMethodCache.get(annotationType);
        if (annotationMethod == null) {
            annotationMethod = annotationType.getDeclaredMethods();
            if (annotationMethod == null) {
                annotationMethod = new Method[0];
            }
            annotationMethodCache.put(annotationType, annotationMethod);
        }
        return annotationMethod;
    }

    public static Object getStaticFieldValue(final String classname, final ClassLoader loader, final String fieldname)
            throws ReflectionException {
        // Loads the class through loader with initialization, so its static initializers run, then
        // reads the field with a null target and inherit true, which finds a static field declared
        // on the class or on a superclass. A class that cannot be found becomes
        // ReflectionException.
        try {
            final Class<?> clazz = Class.forName(classname, true, loader);
            return getFieldValueFrom(clazz, null, fieldname, true);
        } catch (ClassNotFoundException ex) {
            throw new ReflectionException(messages[122] + classname + messages[123] + fieldname + "", ex);
        }
    }

    public static void setFieldValue(Object obj, String fieldName, Object value, boolean inherited)
            throws ReflectionException {
        // Calls findField directly, with no cache, so a missing field is searched for on every
        // call; inherited true also searches superclasses. IllegalArgumentException from
        // Field.set, such as a value of the wrong type, is not caught and reaches the caller
        // unwrapped.
        try {
            Field field = findField(obj.getClass(), fieldName, inherited);
            field.setAccessible(true);
            field.set(obj, value);
        } catch (NoSuchFieldException e) {
            throw new ReflectionException(messages[8]
                    + fieldName
                    + messages[7]
                    + obj.getClass().getName()
                    + messages[2], e
            );
        } catch (IllegalAccessException e) {
            throw new ReflectionException(messages[5]
                    + fieldName + messages[7]
                    + obj.getClass().getName()
                    + "", e
            );
        }
    }

    public static void setPublicFieldValue(Object obj, String fieldName, Object value)
            throws ReflectionException {
        // getField finds only public fields, declared on the class, a superclass or an interface;
        // any other field gives NoSuchFieldException, which is wrapped.
        try {
            Field field = obj.getClass().getField(fieldName);
            field.setAccessible(true);
            field.set(obj, value);
        } catch (NoSuchFieldException e) {
            throw new ReflectionException(messages[8]
                    + fieldName
                    + messages[7]
                    + obj.getClass().getName()
                    + messages[2], e
            );
        } catch (IllegalAccessException e) {
            throw new ReflectionException(messages[5]
                    + fieldName + messages[7]
                    + obj.getClass().getName()
                    + "", e
            );
        }
    }

    /**
     * Retrieve the value of a field declared on the object's own class.
     *
     * @param obj       - The object to obtain the field
     * @param fieldName - The name of the field
     * @throws ReflectionException
     */
    public static Object getFieldValue(Object obj, String fieldName) throws ReflectionException {
        // inherit is false, so a field declared only on a superclass is not found, and it is then
        // marked missing in fieldCache for this class and name.
        return getFieldValueOf(obj.getClass(), obj, fieldName);
    }

    /**
     * Searches obj's class and its superclasses; on failure it logs unless the exception is quiet
     * and returns null. Because the cast is unchecked, a wrong T only shows up as
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings({ "unchecked" })
    public static <T> T getFieldQuietly(final Logger log, final Object obj, final String name) {
        Object field = null;
        try {
            field = getFieldValueWithFlag(obj, name, true);
        } catch (final ReflectionException e) {
            if (!e.isQuiet()) {
                log.error(String.format(messages[88], name), e);
            }
        }
        return (T) field;
    }

    /**
     * Retrieve a field value walking up the superclass types searching of the
     * field.
     *
     * @param obj
     * @param fieldName
     * @param inherit   - if true walk up the superclass types looking for the field.
     * @return
     * @throws ReflectionException
     * @see getFieldValue(Object, String)
     */
    public static Object getFieldValueWithFlag(Object obj, String fieldName, boolean inherit)
            throws ReflectionException {
        return getFieldValueFrom(obj.getClass(), obj, fieldName, inherit);
    }

    /**
     * clazz may be a superclass of obj's class, which lets a caller read a field declared there;
     * only fields declared on clazz itself are searched.
     */
    public static Object getFieldValueOf(Class clazz, Object obj, String fieldName) throws ReflectionException {
        return getFieldValueFrom(clazz, obj, fieldName, false);
    }

    /**
     * Same as {@code getFieldValue} but it only looks up public fields.
     * A failed lookup is cached so that later calls for the same field fail fast.
     */
    public static Object getPublicFieldValue(Object obj, String fieldName) throws ReflectionException {
        return getPublicFieldValueOf(obj.getClass(), obj, fieldName);
    }

    public static Object getPublicFieldValueOf(Class clazz, Object obj, String fieldName)
            throws ReflectionException {
        // Looks up clazz.getField once per class and name, caches the Field or missingField, and
        // reads the field from obj (null for a static field). Once a name is marked missing, every
        // later call for that class and name reports REFLECTION_LOOKUP_FAILED and throws the
        // shared missingFieldException.
        ConcurrentMap<String, Field> fieldCacheOnClass = publicFieldCache.get(clazz);
        if (fieldCacheOnClass == null) {
            // putIfAbsent followed by get leaves racing threads with the one map that won, so no
            // thread writes into a map that was dropped.
            publicFieldCache.putIfAbsent(clazz, new ReferenceMap<String, Field>(16, ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.WEAK));
            fieldCacheOnClass = publicFieldCache.get(clazz);
        }
        Field field = fieldCacheOnClass.get(fieldName);
        try {
            if (field == missingField) {
                reportError(ErrorServiceKey.REFLECTION_LOOKUP_FAILED);
                if (logger.isTraceEnabled()) {
                    logger.trace(messages[64]
                            + fieldName
                            + messages[7]
                            + clazz.getName()
                            + messages[2]);
                }
                throw missingFieldException;
            }
            if (field == null) {
                field = clazz.getField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                // If another thread cached the field first, that instance is used, so all callers
                // share one Field.
                Field existing = fieldCacheOnClass.putIfAbsent(fieldName, field);
                if (existing != null) {
                    field = existing;
                }
            }
            return field.get(obj);
        } catch (NoSuchFieldException e) {
            fieldCacheOnClass.putIfAbsent(fieldName, missingField);
            // propagate up to caller to handle
            throw new ReflectionException(messages[64]
                    + fieldName
                    + messages[7]
                    + clazz.getName()
                    + messages[2], e
            );
        } catch (IllegalAccessException e) {
            fieldCacheOnClass.putIfAbsent(fieldName, missingField);
            // propagate up to caller to handle
            throw new ReflectionException(messages[65]
                    + fieldName + messages[7]
                    + clazz.getName()
                    + "", e
            );
        } catch (IllegalArgumentException e) {
            // Field.get throws this when obj is not an instance of the declaring class, for
            // example a same-named class from another loader, so the message adds both class
            // loaders. The name is then marked missing for this class, so later calls fail fast
            // even with a suitable object.
            String userMsg = "";
            if (field != null && obj != null) {
                userMsg = messages[3]
                        + field.getDeclaringClass().getClassLoader()
                        + messages[1] + obj.getClass().getClassLoader();
            }
            fieldCacheOnClass.putIfAbsent(fieldName, missingField);
            // propagate up to caller to handle
            throw new ReflectionException(messages[6]
                    + fieldName
                    + messages[7]
                    + clazz.getName()
                    + messages[0] + userMsg, e
            );
        }
    }

    /**
     * Retrieve a field value of the given class, using a per-class cache of
     * resolved fields. Failed lookups are cached and fail fast afterwards.
     *
     * @param obj       - The object to obtain the field
     * @param fieldName - The name of the field
     * @param inherit   - True if locating a field should include inheritance.
     * @throws ReflectionException
     */
    public static Object getFieldValueFrom(Class clazz, Object obj, String fieldName, boolean inherit)
            throws ReflectionException {
        // Declared-only and inherited lookups keep separate caches: a field found only on a
        // superclass can be marked missing for inherit false while an inherit true lookup of the
        // same name still finds it.
        ConcurrentMap<Class, ConcurrentMap<String, Field>> cache = inherit ? inheritedFieldCache : fieldCache;
        ConcurrentMap<String, Field> fieldCacheOnClass = cache.get(clazz);
        if (fieldCacheOnClass == null) {
            cache.putIfAbsent(clazz, new ReferenceMap<String, Field>(16, ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.WEAK));
            fieldCacheOnClass = cache.get(clazz);
        }
        Field field = fieldCacheOnClass.get(fieldName);
        // A cached failure throws before any search; only clearCaches lets this field be looked up
        // again.
        if (field == missingField) {
            reportError(ErrorServiceKey.REFLECTION_LOOKUP_FAILED);
            if (logger.isTraceEnabled()) {
                logger.trace(messages[8]
                        + fieldName
                        + messages[7]
                        + clazz.getName()
                        + messages[4]);
            }
            throw missingFieldException;
        }
        try {
            if (field == null) {
                field = findField(clazz, fieldName, inherit);
                Field existing = fieldCacheOnClass.putIfAbsent(fieldName, field);
                if (existing != null) {
                    field = existing;
                }
            }
            // obj may be null for a static field; for an instance field a null obj makes Field.get
            // throw NullPointerException, which none of the catches below handle.
            return field.get(obj);
        } catch (NoSuchFieldException e) {
            // Both branches mark the name missing for this class; they differ only in the message
            // ending, entry 4 or entry 2.
            if (inherit) {
                fieldCacheOnClass.putIfAbsent(fieldName, missingField);
                // propagate up to caller to handle
                throw new ReflectionException(messages[8]
                        + fieldName
                        + messages[7]
                        + clazz.getName()
                        + messages[4], e);
            } else {
                fieldCacheOnClass.putIfAbsent(fieldName, missingField);
                // propagate up to caller to handle
                throw new ReflectionException(messages[8]
                        + fieldName
                        + messages[7]
                        + clazz.getName()
                        + messages[2], e
                );
            }
        } catch (IllegalAccessException e) {
            fieldCacheOnClass.putIfAbsent(fieldName, missingField);
            // propagate up to caller to handle
            throw new ReflectionException(messages[5]
                    + fieldName + messages[7]
                    + clazz.getName()
                    + "", e
            );
        } catch (IllegalArgumentException e) {
            // Handled as in getPublicFieldValueOf: the message names both class loaders and the
            // name is marked missing for this class.
            String userMsg = "";
            if (field != null && obj != null) {
                userMsg = messages[3]
                        + field.getDeclaringClass().getClassLoader()
                        + messages[1] + obj.getClass().getClassLoader();
            }
            fieldCacheOnClass.putIfAbsent(fieldName, missingField);
            // propagate up to caller to handle
            throw new ReflectionException(messages[6]
                    + fieldName
                    + messages[7]
                    + clazz.getName()
                    + messages[0] + userMsg, e
            );
        }
    }

    /**
     * Search for a field of the given name on the provided class, optionally
     * providing a check of each class in its inheritance chain.
     *
     * @param klass
     * @param name
     * @return
     * @throws NoSuchFieldException
     */
    public static Field findField(Class klass, String name, boolean upClass)
            throws NoSuchFieldException {
        Field field = null;
        if (upClass) {
            // Walks from klass up through each superclass; the first class that declares the name
            // wins, so a subclass field hides a same-named superclass field. Interfaces are not
            // searched.
            Class current = klass;
            while (current != null) {
                try {
                    field = current.getDeclaredField(name);
                    if (field != null) {
                        break;
                    }
                } catch (NoSuchFieldException nsfe) {
                }
                current = current.getSuperclass();
            }
            if (field == null) {
                // Thrown without a message; callers here wrap it in their own text.
                throw new NoSuchFieldException();
            }
            field.setAccessible(true);
            return field;
        } else {
            // Declared-only: getDeclaredField throws NoSuchFieldException for an inherited field,
            // and it propagates to the caller.
            field = klass.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
    }

    /**
     * Invokes the method of the given name without arguments on the instance.
     *
     * @param instance
     * @param path
     * @return
     * @throws ReflectionException
     */
    public static Object getValueByPath(final Object instance, final String path)
            throws ReflectionException {
        // path is a single method name, not a dotted path; a null instance makes
        // invokeMethodChecked throw ReflectionException.
        return invokeMethodChecked(instance, path, NO_ARG_TYPES, NO_ARGS);
    }

    /**
     * Invokes each method of the list without arguments in turn, starting on
     * the instance and continuing on each result.
     *
     * @param instance
     * @param path
     * @return
     * @throws ReflectionException
     */
    @SuppressWarnings({ "unchecked" })
    public static Object getValueByPathList(Object instance, final List<String> path)
            throws ReflectionException {
        // Each result becomes the target of the next call, so instance.getOwner().getName() is
        // read with the list getOwner, getName. A null result part way makes the next step throw
        // ReflectionException, and an empty list returns null. Failures other than
        // ReflectionException are wrapped with entry 17.
        Object value = null;
        try {
            for (final String p : path) {
                value = invokeMethodChecked(instance, p, NO_ARG_TYPES, NO_ARGS);
                instance = value;
            }
            return value;
        } catch (final ReflectionException _rex) {
            throw _rex;
        } catch (final Throwable problem) {
            throw new ReflectionException(messages[17] + problem.toString(), problem);
        }
    }

    /**
     * Resolves a single path element on the object without reporting errors.
     *
     * @param resolvee
     * @param path
     * @return
     */
    public static Object getValueQuietly(Object resolvee, String path) {
        // Returns the Field or Method that resolveValue picks for the token, not the value it
        // would read; failures are neither logged nor thrown and give null.
        return resolveValue(resolvee, path, false, null);
    }

    public static Object getValueOrNull(Object o, String path) {
        Object value = null;
        try {
            // Walks the whole dotted path with error logging off and turns any ReflectionException
            // into null, so null stands both for a failure and for a real null value.
            value = getValueWithOptions(o, path, null, false);
        } catch (ReflectionException re) {
        }
        return value;
    }

    private static Object resolveValue(
            Object o,
            String path,
            boolean report,
            ReflectionOptions options
    ) {
        // Nothing can be resolved; options, when given, are disabled and named with o and path.
        if (o == null || path == null) {
            if (options != null) {
                options.setEnabled(false);
                options.setName(messages[77]
                        + o
                        + messages[70] + messages[74] + path + "");
            }
            return null;
        }

        Object value = null;
        // Picks the member for one token on o's class: a token with '(' after its first character
        // names a method, whose parameter types come from getParamTypes; any other token names a
        // field on the class or a superclass, with a no-argument method as fallback. The Field or
        // Method is returned unread, and the choice, or the failure, is cached per class and
        // token.
        ReferenceMap<String, Object> cacheOnClass = valueCache.get(o.getClass());
        if (cacheOnClass != null) {
            Object cached = cacheOnClass.get(path);
            // A cached NULL_MARKER replays an earlier failure: options are disabled with entry 68
            // and null is returned without a search.
            if (cached != null && cached != NULL_MARKER) {
                return cached;
            } else if (cached != null && cached == NULL_MARKER) {
                if (options != null) {
                    options.setEnabled(false);
                    options.setName(messages[68] + path + "");
                }
                return null;
            }
        }

        // Example: size() gives methodIndex 4 and an empty type list, so the no-argument lookup
        // below is used, while get(x/0) gives one parsed parameter. A token that starts with '('
        // has methodIndex 0 and is treated as a field name.
        int methodIndex = path.indexOf('(');
        if (methodIndex > 0) {
            String methodName = path.substring(0, methodIndex);
            Class[] paramTypes = getParamTypes(path, methodIndex);
            if (paramTypes.length > 0) {
                try {
                    value = findMethod(methodName, o, paramTypes);
                } catch (ReflectionException re) {
                    if (options != null) {
                        options.setEnabled(false);
                        options.setName(messages[75]);
                    }
                    if (report) {
                        logger.error(
                                messages[71]
                                        + methodName
                                        + messages[80]
                                        + StringUtils.classNames(paramTypes)
                                        + messages[78]
                                        + o.getClass().getName()
                                        + messages[72], re);
                    }
                }
            } else {
                try {
                    // A null type array makes getMethod and getDeclaredMethod look for a method
                    // with no parameters.
                    value = findMethod(methodName, o, null);
                } catch (ReflectionException re) {
                    if (options != null) {
                        options.setEnabled(false);
                        options.setName(messages[75]);
                    }
                    if (report) {
                        logger.error(
                                messages[71]
                                        + methodName
                                        + messages[79]
                                        + o.getClass().getName()
                                        + messages[72], re);
                    }
                }
            }
        } else {
            try {
                // Fields are tried before methods, so a token that names both a field and a
                // no-argument method resolves to the field.
                value = findField(o.getClass(), path, true);
            } catch (NoSuchFieldException nse) {
                if (logger.isDebugEnabled()) {
                    logger.debug(messages[73]
                            + path
                            + messages[67]
                            + o.getClass().getName()
                            + messages[69], nse);
                }
                try {
                    value = findMethod(path, o, null);
                } catch (ReflectionException _tex) {
                    if (options != null) {
                        options.setEnabled(false);
                        options.setName(messages[76] + path + messages[66] + o.getClass().getName() + messages[72]);
                    }
                    if (report) {
                        logger.error(
                                messages[76]
                                        + path
                                        + messages[66]
                                        + o.getClass().getName()
                                        + messages[72], nse);
                    }
                }
            } catch (Throwable problem) {
                if (options != null) {
                    options.setEnabled(false);
                    options.setName(messages[76] + path + messages[67] + o.getClass().getName() + messages[69]);
                }
                if (report) {
                    logger.error(
                            messages[76]
                                    + path
                                    + messages[67]
                                    + o.getClass().getName()
                                    + messages[69], problem);
                }
            }
        }
        // Every failure reaches this point with value still null and is cached as NULL_MARKER
        // whether or not report is set, so the token stays failed for this class until clearCaches
        // runs.
        if (value == null) {
            value = NULL_MARKER;
        }
        // putIfAbsent keeps one map per class when threads race; a thread that loses writes into
        // the winner's map.
        if (cacheOnClass == null) {
            cacheOnClass = new ReferenceMap<String, Object>(ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.WEAK);
            ReferenceMap<String, Object> existing = valueCache.putIfAbsent(o.getClass(), cacheOnClass);
            if (existing != null) {
                cacheOnClass = existing;
            }
        }
        cacheOnClass.put(path, value);
        return value != NULL_MARKER ? value : null;
    }

    public static Method findMethod(String path, Object instance, Class[] paramTypes)
            throws ReflectionException {
        // Tries getMethod, which finds public methods including inherited ones, and on failure a
        // method of any access declared directly on the instance's class; each step also tries
        // widened parameter types when exact ones fail. A non-public method declared only on a
        // superclass is not found.
        try {
            return findPublicMethod(path, instance, paramTypes);
        } catch (ReflectionException rex) {
            return findMethodOn(path, instance, paramTypes);
        }
    }

    public static Class[] getParamTypes(String path, int methodIndex) {
        // Parses the token once and then serves from paramTypeCache. A badly formed number in the
        // arguments makes parseParams throw NumberFormatException to the caller, and nothing is
        // cached for the token.
        Class[] paramTypes = paramTypeCache.get(path);
        if (paramTypes == null) {
            parseParams(path, methodIndex);
            paramTypes = paramTypeCache.get(path);
        }
        return paramTypes;
    }

    public static Object[] getParamValues(String path, int methodIndex) {
        // Same parse-once scheme as getParamTypes, returning the values that line up with those
        // types.
        Object[] paramValues = paramValueCache.get(path);
        if (paramValues == null) {
            parseParams(path, methodIndex);
            paramValues = paramValueCache.get(path);
        }
        return paramValues;
    }

    private static void parseParams(String path, int methodIndex) {
        // Reads the comma-separated arguments after the '(' at methodIndex, up to ')'. An argument
        // of the form type/value has the text before its first slash lowercased, trimmed and
        // matched against entries 31 (int), 32 (Object), 33 (float), 34 (long), 35 (boolean), 36
        // (Boolean) and 37 (String), which choose the parameter type and how the value text is
        // converted. Both caches are written for the token at the end.
        List<Class> cTypes = new ArrayList<Class>();
        List<Object> pValues = new ArrayList<Object>();
        int index;
        char ch = 0;
        char[] string = path.toCharArray();
        int length = string.length;
        index = methodIndex + 1;
        while (index < length) {
            // Per-argument state: typeEnd marks where the type text ends, typeStart where the
            // value starts after the slash and any spaces after it, and toCursor where the value
            // ends, not counting trailing spaces.
            StringBuilder bufferedS = new StringBuilder();
            int typeEnd = 0;
            int typeStart = 0;
            int toCursor = 0;
            while (index < length) {
                ch = string[index];
                index++;
                if (ch == ',' || ch == ')') {
                    break;
                }
                if (Character.isWhitespace(ch)) {
                    // leading whitespace is skipped; other whitespace does not extend the value
                    if (bufferedS.length() > 0) {
                        bufferedS.append(ch);
                    }
                    continue;
                }
                // Only the first slash splits type from value; later slashes are value characters.
                // For m(x/ 42) the buffer becomes x/ 42 with typeEnd 1, and typeStart and toCursor
                // end at 3 and 5, so the type text is x and the value text is 42.
                if (ch == '/' && typeStart == 0) {
                    typeEnd = bufferedS.length();
                    bufferedS.append(ch);
                    while (index < length && Character.isWhitespace(string[index])) {
                        bufferedS.append(string[index]);
                        index++;
                    }
                    typeStart = bufferedS.length();
                    toCursor = typeStart;
                    continue;
                }
                // A backslash takes the next character literally, or as tab, return, backspace,
                // newline or form feed for t, r, b, n and f; an escaped comma or parenthesis does
                // not end the argument.
                if (ch == '\\' && index < length) {
                    ch = string[index++];
                    switch (ch) {
                        case 't':
                            ch = '\t';
                            break;
                        case 'r':
                            ch = '\r';
                            break;
                        case 'b':
                            ch = '\b';
                            break;
                        case 'n':
                            ch = '\n';
                            break;
                        case 'f':
                            ch = '\f';
                            break;
                        default:
                            break;
                    }
                }
                bufferedS.append(ch);
                toCursor = bufferedS.length();
            }
            // An empty first argument that ended at ')' or at the end of the token means no
            // arguments, so m() gives empty type and value arrays.
            if ((toCursor == 0) && (ch != ',') && cTypes.isEmpty()) {
                break;
            } else {
                String wholeTypenameTryJustTypeID = bufferedS.toString();
                String className = wholeTypenameTryJustTypeID
                        .substring(0, typeEnd).toLowerCase().trim();
                String stringValue = wholeTypenameTryJustTypeID.substring(typeStart, toCursor);
                Class paramType;
                Object paramValue;
                if (className.equals(messages[33])) {
                    paramType = Float.TYPE;
                    paramValue = Float.parseFloat(stringValue);
                } else if (className.equals(messages[36])) {
                    paramType = Boolean.class;
                    paramValue = Boolean.parseBoolean(stringValue);
                } else if (className.equals(messages[35])) {
                    paramType = Boolean.TYPE;
                    paramValue = Boolean.parseBoolean(stringValue);
                } else if (className.equals(messages[31])) {
                    paramType = Integer.TYPE;
                    paramValue = Integer.parseInt(stringValue);
                } else if (className.equals(messages[34])) {
                    paramType = Long.TYPE;
                    paramValue = Long.parseLong(stringValue);
                } else if (className.equals(messages[32])) {
                    paramType = Object.class;
                    paramValue = stringValue;
                } else if (className.equals(messages[37])) {
                    paramType = String.class;
                    paramValue = stringValue;
                } else {
                    // Type text that matches no entry makes the parameter a String holding
                    // everything read, type text and slash included, so for m(x/ 42) the value is
                    // x/ 42.
                    paramType = String.class;
                    paramValue = wholeTypenameTryJustTypeID.substring(0, toCursor);
                }
                cTypes.add(paramType);
                pValues.add(paramValue);
            }
        }

        paramTypeCache.put(path, cTypes.toArray(new Class[cTypes.size()]));
        paramValueCache.put(path, pValues.toArray(new Object[pValues.size()]));
    }

    /**
     * Splits on dots outside parentheses and trims each token: a.b(x.y).c gives a, b(x.y) and c. A
     * backslash stops the next character from splitting and stays in the token, so a\.b.c gives
     * a\.b and c. Parentheses are tracked by one flag, not a depth count, so the first ')' ends
     * the protected part.
     */
    private static String[] splitPath(String path) {
        String str = path;
        ArrayList<String> tokens = new ArrayList<String>();
        boolean escaped = false;
        int startCursor = 0;
        int index = 0;
        boolean parenPending = false;
        for (int i = 0; i < str.length(); i++) {
            if (escaped == true) {
                escaped = false;
                continue;
            }
            if (str.charAt(i) == '(') {
                parenPending = true;
            }
            if (str.charAt(i) == ')') {
                parenPending = false;
            }

            if (str.charAt(i) == '\\') {
                escaped = true;
                continue;
            }

            // Try to find the next period
            if (parenPending == false && SEPARATOR == (str.charAt(i))) {
                tokens.add(str.substring(startCursor, i).trim());
                startCursor = i + 1;
                index++;
            }
        }

        // In case there were no matches or at the end
        tokens.add(str.substring(startCursor, str.length()).trim());

        return tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Full dotted-path read with error logging on and no options.
     */
    public static Object getValue(Object obj, String manipulatorName) throws ReflectionException {
        return getValueWithReporter(obj, manipulatorName, null);
    }

    /**
     * Traverses a name path on a given object returning the final resolved
     * object. A path is a series of tokens separated by dots, each which
     * represents an intermediary object within the path. Each token names a
     * field or a method, the latter optionally with arguments in parentheses.
     * <p/>
     * Whitespace is allowed between the dots; tokens are trimmed before use.
     *
     * @param obj               - The tracked object to start the resolving.
     * @param manipulatorName   - The name path. This is a series of field names and or methods to traverse from the tracked object to the desired object.
     * @param reflectionOptions - Options that receive the failure state and an alternate name
     * @return The final object given the path
     * @throws ReflectionException
     */
    public static Object getValueWithReporter(
            Object obj,
            String manipulatorName,
            ReflectionOptions reflectionOptions
    ) throws ReflectionException {
        return getValueWithOptions(obj, manipulatorName, reflectionOptions, true);
    }

    private static Object getValueWithOptions(
            Object obj,
            String manipulatorName,
            ReflectionOptions reflectionOptions,
            boolean report
    ) throws ReflectionException {
        // A null path gives null. Splitting is cached per path string; two threads may split the
        // same string and both put equal arrays.
        if (manipulatorName == null) {
            return null;
        }
        String[] path = pathCache.get(manipulatorName);
        if (path == null) {
            path = splitPath(manipulatorName);
            pathCache.put(manipulatorName, path);
        }
        return walkPath(obj, path, reflectionOptions, report);
    }

    /**
     * Any out-of-range index, negative ones included, gives null instead of
     * ArrayIndexOutOfBoundsException.
     */
    private static Object getObjectArrayElement(Object[] array, int index) {
        Object result = null;
        if (index >= 0 && index < array.length) {
            result = array[index];
        }
        return result;
    }

    /**
     * Walks tokens that are already split, with error logging on; they are used as given, without
     * trimming.
     */
    @Deprecated()
    public static Object getValueByPathArray(Object obj, String[] path) throws ReflectionException {
        return getValueByPathWithReporter(obj, path, null);
    }

    /**
     * Same walk as getValueByPathArray, with options receiving the failure state.
     */
    @Deprecated()
    public static Object getValueByPathWithReporter(
            Object obj,
            String[] path,
            ReflectionOptions reflectionOptions
    ) throws ReflectionException {

        return walkPath(obj, path, reflectionOptions, true);
    }

    /**
     * Gets a value on object from a list of tokens, recording failures in the options.
     *
     * @param obj     - a non null target object
     * @param path    - a list of tokens
     * @param options - Options that receive the failure state and an alternate name
     * @param report
     * @return
     * @throws ReflectionException
     */
    private static Object walkPath(final Object obj, final String[] path, final ReflectionOptions options,
                                   final boolean report) throws ReflectionException {
        Object o = obj;
        if (logger.isTraceEnabled()) {
            logger.trace(messages[12] + Arrays.toString(path) + "");
        }
        // newO holds the last value read and is what the walk returns, so an empty token array
        // gives null rather than obj.
        Object newO = null;
        for (final String p : path) {
            // A null reached before the tokens run out ends the walk with null; options, when
            // given, are disabled and named with entry 13.
            if (o == null) {
                if (options != null) {
                    options.setEnabled(false);
                    options.setName(messages[13]);
                }
                return null;
            }

            // A token equal to entry 15 keeps the current object as the value, so a path made of
            // that token alone returns obj.
            if (p.equals(messages[15])) {
                newO = o;
                o = newO;
                continue;
            }

            // On an array, a token equal to entry 9 yields its length as an Integer.
            if (p.equals(messages[9]) && o.getClass().isArray()) {
                newO = Array.getLength(o);
                o = newO;
                continue;
            }

            // Resolve array or multi-dimension array values smartly
            if (p.startsWith("") && p.endsWith("") && o.getClass().isArray()) {
                final String trimmed = p.substring(1, p.length() - 1);
                final String[] indices = trimmed.split("");
                try {
                    // One index reads that element; several indices read each element and join
                    // their String.valueOf texts into one String, which becomes the current
                    // object. An out-of-range index gives null, or the text null within a joined
                    // result.
                    if (indices.length == 1) {
                        newO = getArrayElement(o, Integer.parseInt(indices[0].trim()));
                        o = newO;
                    } else {
                        final StringBuilder builder = new StringBuilder();
                        for (int j = 0; j < indices.length; j++) {
                            builder.append(String.valueOf(getArrayElement(o, Integer.parseInt(indices[j].trim()))));
                        }
                        newO = builder.toString();
                        o = newO;
                    }
                } catch (final ClassCastException | NumberFormatException cce) {
                    // A non-numeric index ends the walk with null and disables options, naming the
                    // array's class.
                    if (options != null) {
                        options.setEnabled(false);
                        options.setName(messages[16] + o.getClass() + "");
                    }
                    return null;
                }
                continue;
            }

            Object value = resolveValue(o, p, report, options);

            // The name is set only while options are still enabled, so a more specific name
            // already set inside resolveValue is kept.
            if (value == null) {
                if (options != null && options.getEnabled()) {
                    options.setEnabled(false);
                    options.setName(messages[10]);
                }
                return null;
            }

            try {
                // A method token with parsed arguments is invoked with the values from
                // paramValueCache for that token; they line up with the types used to find the
                // method, even when a widened signature matched.
                if (value instanceof Method) {
                    int methodIndex = p.indexOf('(');
                    if (methodIndex > 0) {
                        Object[] paramValues = getParamValues(p, methodIndex);
                        if (paramValues.length > 0) {
                            newO = ((Method) value).invoke(o, paramValues);
                            o = newO;
                        } else {
                            newO = ((Method) value).invoke(o);
                            o = newO;
                        }

                    } else {
                        newO = ((Method) value).invoke(o);
                        o = newO;
                    }

                }
                // Field.get on the current object; findField already made the field accessible
                // when resolveValue picked it.
                if (value instanceof Field) {
                    newO = ((Field) value).get(o);
                    o = newO;
                }
            } catch (IllegalAccessException e) {
                // An access failure or an exception thrown by the invoked method ends the walk
                // with null and disables options instead of raising ReflectionException;
                // IllegalArgumentException from invoke or get is not caught here.
                if (options != null) {
                    options.setEnabled(false);
                    options.setName(messages[11]);
                }
                return null;
            } catch (InvocationTargetException ite) {
                if (options != null) {
                    options.setEnabled(false);
                    options.setName(messages[14]);
                }
                return null;
            }
        }

        return newO;
    }

    /**
     * Arrays of a reference type go through getObjectArrayElement; primitive arrays are read by
     * element type and boxed. Any out-of-range index gives null.
     */
    private static Object getArrayElement(Object a, int index) throws ClassCastException {
        Object result = null;
        if (Object.class.isAssignableFrom(a.getClass().getComponentType())) {
            final Object[] array = (Object[]) a;
            result = getObjectArrayElement(array, index);
        } else if (a instanceof int[]) {
            final int[] array = (int[]) a;
            result = (index < 0 || index >= array.length) ? null : new Integer(array[index]);
        } else if (a instanceof byte[]) {
            final byte[] array = (byte[]) a;
            result = (index < 0 || index >= array.length) ? null : new Byte(array[index]);
        } else if (a instanceof short[]) {
            final short[] array = (short[]) a;
            result = (index < 0 || index >= array.length) ? null : new Short(array[index]);
        } else if (a instanceof long[]) {
            final long[] array = (long[]) a;
            result = (index < 0 || index >= array.length) ? null : new Long(array[index]);
        } else if (a instanceof float[]) {
            final float[] array = (float[]) a;
            result = (index < 0 || index >= array.length) ? null : new Float(array[index]);
        } else if (a instanceof double[]) {
            final double[] array = (double[]) a;
            result = (index < 0 || index >= array.length) ? null : new Double(array[index]);
        } else if (a instanceof char[]) {
            final char[] array = (char[]) a;
            result = (index < 0 || index >= array.length) ? null
                    : new Character(array[index]);
        } else if (a instanceof boolean[]) {
            final boolean[] array = (boolean[]) a;
            result = (index < 0 || index >= array.length) ? null
                    : new Boolean(array[index]);
        }
        return result;
    }

    public static Object getValueByIndexedPath(Object instance, String[] path)
            throws ReflectionException {
        // Each token is called on the result of the one before, so items, get(2), getName reads
        // items, element 2 of it, then that element's name. A non-numeric index, or a '(' with no
        // ')' after it, throws inside the loop and is wrapped with entry 17.
        Object value = null;
        try {
            for (final String p : path) {
                /* A token of the form name(i) calls name with the
                 * integer index i; other tokens are called without
                 * arguments.
                 */
                final int lIndex = p.indexOf('(');
                if (lIndex > 0) {
                    final String methodName = p.substring(0, lIndex);
                    final String indexString =
                            p.substring(lIndex + 1, p.indexOf(')'));
                    if (indexString.length() > 0) {
                        final Integer index = new Integer(indexString);
                        value =
                                invokeMethodChecked(instance, methodName, INDEX_ARG_TYPES,
                                        new Object[]{index});
                    } else {
                        value =
                                invokeMethodChecked(instance, methodName,
                                        NO_ARG_TYPES, NO_ARGS);
                    }
                } else {
                    value =
                            invokeMethodChecked(instance, p, NO_ARG_TYPES,
                                    NO_ARGS);
                }
                instance = value;
            }

            return value;
        } catch (final ReflectionException _rex) {
            throw _rex;
        } catch (final Throwable problem) {
            throw new ReflectionException(messages[17] + problem.toString(), problem);
        }
    }

    /**
     * Forwards the key to the boot service provider of bootExtension; every fail-fast hit on a
     * cached missing field or method calls this.
     */
    private static void reportError(ErrorServiceKey entityLoaderException) {
        bootExtension.getBootServiceProvider().reportError(entityLoaderException);
    }

    /**
     * Plain Field.get with no setAccessible, so a field the caller cannot access throws
     * IllegalAccessException.
     */
    public static Object readField(Field field, Object instance) throws Exception {
        return field.get(instance);
    }

    /**
     * Returns null for a null loader or for any failure, logging at debug. The class is loaded
     * without initialization, but creating the instance initializes it anyway.
     */
    public static Object instantiateNamed(String klass, ClassLoader loader) {
        if (loader == null) {
            return null;
        }
        try {
            Class<?> klazz = Class.forName(klass, false, loader);
            return instantiate(klazz);
        } catch (Throwable t) {
            if (logger.isDebugEnabled()) {
                logger.debug(messages[42] + klass, t);
            }
            return null;
        }
    }

    /**
     * Uses the no-argument constructor through Class.newInstance, which passes on any exception
     * the constructor throws, checked ones included, without wrapping it.
     */
    public static <T> T instantiate(Class<T> clazz) throws IllegalAccessException,
            InstantiationException {
        return clazz.newInstance();
    }

    /**
     * Finds the constructor declared with exactly signature and does not make it accessible, so an
     * inaccessible one fails with IllegalAccessException, which is wrapped. A constructor's own
     * exception arrives as InvocationTargetException inside the ReflectionException;
     * IllegalArgumentException for bad arguments is not caught.
     */
    public static <T> T instantiateWith(Class<T> clazz, Class[] signature, Object... args)
            throws ReflectionException {
        try {
            Constructor<T> con = clazz.getDeclaredConstructor(signature);
            return con.newInstance(args);
        } catch (InstantiationException e) {
            throw new ReflectionException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e);
        } catch (NoSuchMethodException e) {
            throw new ReflectionException(e);
        }
    }


    /**
     * Call a method on an object given the signature and list of arguments
     *
     * @param obj - The object
     * @param name - the method name
     * @param signature - the parameter signature
     * @param args - the arguments to pass {@code signature}
     * @throws ReflectionException
     */
    public static Object invokeMethod(Object obj, String name, Class[] signature, Object[] args)
            throws ReflectionException {
        // A null obj gives null without any lookup. The method is found with findMethod on every
        // call, with no caching, and any throwable from invoke, InvocationTargetException
        // included, is wrapped with the method and class names.
        if (obj != null) {
            final Method meth = findMethod(name, obj, signature);
            if (meth == missingMethod) {
                throw missingMethodException;
            }
            try {
                return meth.invoke(obj, args);
            } catch (Throwable t) {
                throw new ReflectionException(messages[28]
                        + name + messages[29]
                        + obj.getClass().getName(), t);
            }
        }
        return null;
    }

    /**
     * Calls a no-argument method; failures are logged unless quiet and give null. The unchecked
     * cast moves a wrong T to the caller's assignment.
     */
    @SuppressWarnings({ "unchecked" })
    public static <T> T invokeQuietly(final Logger log, final Object obj, final String name) {
        T t = null;
        try {
            t = (T) invokeNoArg(obj, name);
        } catch (final ReflectionException e) {
            if (!e.isQuiet()) {
                log.error(String.format(messages[90], name), e);
            }
        }
        return t;
    }

    /**
     * Invokes the named method on the target's class with the given signature
     * and arguments.
     *
     * @param target - must be non null. This is the object on which the method should be
     *               invoked.
     * @param method - The name of the method
     * @param p - The parameter signature to support overloaded method names
     * @param args - The arguments supplied by the user
     * @throws ReflectionException
     */
    public static Object invokeMethodChecked(Object target, String method,
                                             Class[] p, Object[] args)
            throws ReflectionException {
        // Uses target's runtime class and the inheriting cached lookup; a null target throws
        // ReflectionException with entry 62.
        if (target != null) {
            return invokeMethodOn(target.getClass(), target, method, p, args);
        } else {
            throw new ReflectionException(messages[62]);
        }
    }

    /**
     * No-argument call through invokeMethodChecked, so the lookup is cached and searches inherited
     * public methods.
     */
    public static Object invokeNoArg(Object o, String path)
            throws ReflectionException {
        return invokeMethodChecked(o, path, NO_ARG_TYPES, NO_ARGS);
    }

    /**
     * klass may be a supertype of target's class; the lookup is cached and searches inherited
     * public methods.
     */
    public static Object invokeMethodOn(Class klass, Object target, String method,
                                        Class[] pTypes, Object[] args)
            throws ReflectionException {
        return invokeCachedMethod(klass, target, method, pTypes, args, true);
    }

    /**
     * Like {@code invokeMethodOn}, but only looks up methods declared
     * directly on the given class.
     *
     * @param klass
     * @param target
     * @param method
     * @param pTypes - the exact parameter types of the method
     * @param args   - the given args
     * @return The value returned by the method
     * @throws ReflectionException
     */
    public static Object invokeMethodStrict(Class klass, Object target, String method,
                                            Class[] pTypes, Object[] args)
            throws ReflectionException {
        return invokeCachedMethod(klass, target, method, pTypes, args, false);
    }

    private static Object invokeCachedMethod(Class klass, Object target, String method,
                                             Class[] pTypes, Object[] args, boolean inherit)
            throws ReflectionException {
        // Resolves the method once per class, name and parameter type names, then invokes it. With
        // inherit, getMethod (public, inherited included) is tried and then getDeclaredMethod on
        // klass itself; without it, only getDeclaredMethod. The cache key has no inherit flag, so
        // invokeMethodOn and invokeMethodStrict share entries for the same class and signature.
        // pTypes must not be null, since getTypeNames reads its length.
        if (target == null) {
            throw new ReflectionException(messages[22]);
        }
        try {
            Object value = null;
            Map<com.fenvetra.ee.util.reflect.MethodCacheKey, Method> methodCacheForClass = methodCache.get(klass);
            if (methodCacheForClass == null) {
                methodCache.putIfAbsent(klass, new ReferenceMap<com.fenvetra.ee.util.reflect.MethodCacheKey, Method>(ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.WEAK));
                methodCacheForClass = methodCache.get(klass);
            }
            Method m = methodCacheForClass.get(new com.fenvetra.ee.util.reflect.MethodCacheKey(method, getTypeNames(pTypes)));
            // A cached failure is reported, traced when enabled and thrown as the shared
            // missingMethodException without a search.
            if (m == missingMethod) {
                reportError(ErrorServiceKey.REFLECTION_LOOKUP_FAILED);
                if (logger.isTraceEnabled()) {
                    logger.trace(messages[27]
                            + method + messages[7]
                            + klass.getName()
                            + messages[24]
                            + messages[25] + pTypes.length
                            + messages[23]);
                }
                throw missingMethodException;
            }
            // a method that is not cached yet is looked up and cached; a failed lookup caches the missing marker
            if (m == null) {
                try {
                    if (inherit) {
                        try {
                            m = klass.getMethod(method, pTypes);
                        } catch (NoSuchMethodException nsme) {
                            try {
                                // Finds non-public methods declared on klass itself; a non-public
                                // method declared only on a superclass stays unfound.
                                m = klass.getDeclaredMethod(method, pTypes);
                            } catch (NoSuchMethodException nsme2) {
                                methodCacheForClass.put(new com.fenvetra.ee.util.reflect.MethodCacheKey(method, getTypeNames(pTypes)), missingMethod);
                                throw new ReflectionException(messages[27]
                                        + method + messages[7]
                                        + klass.getName()
                                        + messages[24]
                                        + messages[25]
                                        + pTypes.length
                                        + messages[23], nsme2);
                            }
                        }
                    } else {
                        m = klass.getDeclaredMethod(method, pTypes);
                    }
                    // Made accessible once before caching, so later invocations of the cached
                    // Method skip the access check.
                    m.setAccessible(true);
                    methodCacheForClass.put(new com.fenvetra.ee.util.reflect.MethodCacheKey(method, getTypeNames(pTypes)), m);
                } catch (NoSuchMethodException nsme) {
                    // Only the strict branch lets NoSuchMethodException reach here; the inheriting
                    // branch has already thrown ReflectionException.
                    methodCacheForClass.put(new com.fenvetra.ee.util.reflect.MethodCacheKey(method, getTypeNames(pTypes)), missingMethod);
                    throw new ReflectionException(messages[27]
                            + method + messages[7]
                            + klass.getName()
                            + messages[24]
                            + messages[25] + pTypes.length
                            + messages[23], nsme);
                } catch (Throwable t) {
                    // Any other lookup failure also caches missingMethod; a ReflectionException
                    // from the inheriting branch is rethrown as it is.
                    methodCacheForClass.put(new com.fenvetra.ee.util.reflect.MethodCacheKey(method, getTypeNames(pTypes)), missingMethod);
                    if (t instanceof ReflectionException) {
                        throw (ReflectionException) t;
                    } else {
                        throw new ReflectionException(messages[21]
                                + method + messages[7]
                                + klass.getName()
                                + "", t);
                    }
                }
            }
            try {
                value = m.invoke(target, args);
            } catch (InvocationTargetException iae) {
                // The method ran and threw: the cause is its own exception, and the entry is not
                // marked missing, so the next call invokes it again.
                throw new ReflectionException(messages[26]
                        + method + messages[7]
                        + klass.getName()
                        + messages[0], iae
                        .getTargetException()
                );
            } catch (IllegalAccessException iae) {
                // Access and argument failures do mark the entry missing, so later calls for this
                // class and signature fail fast even with a suitable target and arguments; for a
                // wrong target the message names both class loaders.
                methodCacheForClass.put(new com.fenvetra.ee.util.reflect.MethodCacheKey(method, getTypeNames(pTypes)), missingMethod);
                throw new ReflectionException(messages[21]
                        + method + messages[7]
                        + klass.getName()
                        + "", iae);
            } catch (IllegalArgumentException iae) {
                String userMsg = "";
                if (m != null && target != null) {
                    userMsg = messages[3]
                            + m.getDeclaringClass().getClassLoader()
                            + messages[1] + target.getClass().getClassLoader();
                }
                methodCacheForClass.put(new com.fenvetra.ee.util.reflect.MethodCacheKey(method, getTypeNames(pTypes)), missingMethod);
                // propagate up to caller to handle
                throw new ReflectionException(messages[6]
                        + method
                        + messages[7]
                        + klass.getName()
                        + messages[0] + userMsg, iae
                );
            }
            return value;
        } catch (Throwable t) {
            // Anything else that escaped is wrapped with entry 26; ReflectionException passes
            // through unchanged.
            if (t instanceof ReflectionException) {
                throw ((ReflectionException) t);
            }
            throw new ReflectionException(messages[26]
                    + method + messages[7]
                    + klass.getName()
                    + messages[0], t);
        }
    }

    /**
     * Reads the cache for target's runtime class without searching: null when nothing is cached,
     * and the missingMethod sentinel itself when a failure was cached.
     */
    static Method getCachedMethod(Object target, String method, Class[] pTypes) {
        Map<com.fenvetra.ee.util.reflect.MethodCacheKey, Method> methodCacheForClass = methodCache.get(target.getClass());
        if (methodCacheForClass != null) {
            return methodCacheForClass.get(new com.fenvetra.ee.util.reflect.MethodCacheKey(method, getTypeNames(pTypes)));
        } else {
            return null;
        }
    }

    /**
     * The key holds class names, so within one class's map two parameter types with the same name
     * from different loaders share an entry; no types gives the shared empty list.
     */
    private static List<String> getTypeNames(Class[] types) {
        if (types.length == 0) {
            return Collections.emptyList();
        } else {
            List<String> typeNames = new ArrayList<String>(types.length);
            for (Class type : types) {
                typeNames.add(type.getName());
            }
            return typeNames;
        }
    }

    /**
     * Runtime classes of the arguments, which may be subclasses of the declared parameter types;
     * widening in findMethodBySignature lets such a signature still match. A null element throws
     * NullPointerException.
     */
    public static Class[] getClassesOf(Object[] objects) {
        Class[] types = new Class[objects.length];
        int index = 0;
        for (Object object : objects) {
            types[index++] = object.getClass();
        }
        return types;
    }

    /**
     * Looks only at interfaces listed directly on klass and at methods declared on that interface,
     * not on its superinterfaces; overloads collapse into one name.
     */
    public static Set<String> getInterfaceMethodNames(Class klass, String interfaceName) {
        Set<String> matchingNames = new HashSet<String>();
        for (Class iface : klass.getInterfaces()) {
            if (interfaceName.equals(iface.getName())) {
                for (Method method : iface.getDeclaredMethods()) {
                    matchingNames.add(method.getName());
                }
            }
        }
        return matchingNames;
    }

    /**
     * Searches methods declared on the instance's class by passing that class's name on to
     * findDeclaredMethod.
     */
    public static Method findMethodOn(String name, Object instance, Class
            ... paramTypes) throws ReflectionException {
        String className = instance.getClass().getName();
        return findDeclaredMethod(className, name, instance, paramTypes);
    }

    /**
     * Loads className with initialization through the instance's class loader and looks for a
     * method of any access declared on that class only. When exact types fail and there are some,
     * widened signatures are tried; errors there are logged at error, and the lookup still ends in
     * ReflectionException.
     */
    public static Method findDeclaredMethod(String className, String name, Object instance,
                                            Class... paramTypes) throws ReflectionException {
        if (instance == null) {
            throw new ReflectionException(messages[82]);
        }
        Class klass = null;
        try {
            klass = Class.forName(className, true, instance.getClass().getClassLoader());
            Method m = klass.getDeclaredMethod(name, paramTypes);
            m.setAccessible(true);
            return m;
        } catch (ClassNotFoundException cnfe) {
            throw new ReflectionException(messages[94]
                    + className + messages[91]
                    + instance.getClass().getClassLoader() + messages[92], cnfe);
        } catch (NoSuchMethodException nsme) {
            if (paramTypes != null && paramTypes.length > 0) {
                try {
                    Method m = findMethodBySignature(klass, name, true, paramTypes);
                    if (m != null) {
                        return m;
                    }
                } catch (Exception e) {
                    logger.error(String.format(messages[95], e), e);
                }
            }
            throw new ReflectionException(messages[71] + name + messages[93]
                    + StringUtils.classNames(paramTypes) + messages[78]
                    + className + messages[92], nsme);
        }
    }


    private static Method findPublicMethod(final String name, final Object instance,
                                           final Class... paramTypes) throws ReflectionException {
        // getMethod on the instance's runtime class, then widened signatures through getMethod
        // when exact types fail. Any other throwable during the lookup becomes ReflectionException
        // with entry 81.
        Class klass = null;
        String className = instance.getClass().getName();
        if (instance == null) {
            throw new ReflectionException(messages[82]);
        }
        try {
            klass = instance.getClass();
            final Method method = klass.getMethod(name, paramTypes);
            method.setAccessible(true);
            return method;
        } catch (final NoSuchMethodException nsme) {
            if (paramTypes != null && paramTypes.length > 0) {
                try {
                    Method m = findMethodBySignature(klass, name, false, paramTypes);
                    if (m != null) {
                        return m;
                    }
                } catch (Exception e) {
                    logger.error(String.format(messages[84], e), e);
                }
            }
            throw new ReflectionException(messages[83] + name
                    + messages[67] + className + "", nsme
            );
        } catch (final Throwable problem) {
            throw new ReflectionException(messages[81] + name
                    + messages[67] + className + "", problem
            );
        }
    }

    /**
     * Adds signatures in which the parameter at idx, and recursively those after it, are replaced
     * by their superclasses, until MAX_METHOD_CANDIDATES are collected. The starting signature is
     * not added, and interface and primitive types are never replaced, having no superclass.
     * Example: (String, Integer) yields (Object, Integer), (Object, Number), (Object, Object),
     * (String, Number) and (String, Object).
     */
    private static void collectSuperSignatures(int idx, Class<?>[] sigClassArray, Set<MethodSignature> sigs) {
        Class[] classParams = copyClasses(sigClassArray);
        while (classParams[idx].getSuperclass() != null && sigs.size() < MAX_METHOD_CANDIDATES) {
            classParams[idx] = classParams[idx].getSuperclass();
            sigs.add(new MethodSignature(classParams));
            if (idx < classParams.length - 1) collectSuperSignatures((idx + 1), classParams, sigs);
        }
        // After position idx has been widened all the way, later positions are widened with idx
        // kept at its original type.
        if (idx < sigClassArray.length - 1 && sigs.size() < MAX_METHOD_CANDIDATES) collectSuperSignatures((idx + 1), sigClassArray, sigs);
    }

    private static Class<?>[] copyClasses(Class<?>[] classes) {
        Class[] classesCopy = new Class[classes.length];
        System.arraycopy(classes, 0, classesCopy, 0, classesCopy.length);
        return classesCopy;
    }

    /**
     * paramTypes must be non-empty, which both callers check. Tries each widened signature with
     * getDeclaredMethod or getMethod and returns the first one that exists, or null. The set is a
     * HashSet, so when several widened signatures match, the winner follows hash order, not
     * closeness to the original types.
     */
    private static Method findMethodBySignature(Class<?> klass, String methodName, boolean declared, Class... paramTypes) throws Exception {
        Method m = null;
        Set<MethodSignature> signatures = new HashSet<MethodSignature>();
        collectSuperSignatures(0, paramTypes, signatures);
        for (MethodSignature signature : signatures) {
            try {
                m = declared ? klass.getDeclaredMethod(methodName, signature.parameterTypes) : klass.getMethod(methodName, signature.parameterTypes);
                m.setAccessible(true);
                break;
            } catch (NoSuchMethodException ex) {
                // try the next candidate signature
            }
        }
        return m;
    }

    /**
     * Direct interfaces of klass only; null when none has the name.
     */
    public static Class findInterface(Class klass, String interfaceName) {
        Class iface = null;
        for (Class i : klass.getInterfaces()) {
            if (i.getName().equals(interfaceName)) {
                return i;
            }
        }
        return iface;
    }

    /**
     * Text holding the class name, then the names of klass and its superclasses up to but not
     * including a class named by entry 41, then the names of klass's direct interfaces.
     */
    public static String describeClass(Class klass) {
        StringBuilder d = new StringBuilder();
        d.append(messages[86])
                .append(klass.getName())
                .append("");
        d.append(messages[87]);
        Class k = klass;
        while (k != null && !k.getName().equals(messages[41])) {
            d.append(k.getName()).append("");
            k = k.getSuperclass();
        }
        d.append("");
        d.append(messages[85]);
        for (Class ifaceName : klass.getInterfaces()) {
            d.append(ifaceName.getName()).append("");
        }
        d.append("");
        return d.toString();
    }

    /**
     * Loads className through o's class loader, with initialization; a name that loader cannot see
     * throws ClassNotFoundException rather than giving false. o must not be null.
     */
    public static boolean isInstanceOf(String className, Object o) throws ClassNotFoundException {
        Class klass = Class.forName(className, true, o.getClass().getClassLoader());
        return klass.isAssignableFrom(o.getClass());
    }

    /**
     * Unlike Class.isInstance, a null o throws NullPointerException here.
     */
    public static boolean isInstance(Class type, Object o) {
        return type.isAssignableFrom(o.getClass());
    }

    public static boolean isSupertypeOf(Class superType, Class subType) {
        return superType.isAssignableFrom(subType);
    }

    /**
     * Loads the declaring class by name through the instance's class loader, with initialization,
     * then resolves as resolveFieldIn does.
     */
    public static ReflectedField resolveField(Object instance, String declaringClassName, String[] path)
            throws ClassNotFoundException {
        Class klass = Class.forName(declaringClassName, true, instance.getClass().getClassLoader());
        return resolveFieldIn(instance, klass, path);
    }

    /**
     * Runs a FieldResolver over path and returns its field and target as a ReflectedField, or null
     * when it set no field.
     */
    public static ReflectedField resolveFieldIn(Object instance, Class declaringClass,
                                                String[] path)
            throws ClassNotFoundException {
        FieldResolver resolver = new FieldResolver(instance, declaringClass, path);
        resolver.resolve();
        if (resolver.field != null) {
            return new ReflectedField(resolver.field, resolver.target, null);
        } else {
            return null;
        }
    }


    /**
     * Class.forName with one argument uses the class loader of this class, not the thread's
     * context loader.
     */
    public static Class loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /**
     * Resolves through from's class loader; initialize controls whether static initializers run
     * now.
     */
    public static Class loadClassFrom(String name, boolean initialize, Class from)
            throws ClassNotFoundException {
        return Class.forName(name, initialize, from.getClassLoader());
    }

    public static Class loadClassWith(String name, boolean initialize, ClassLoader loader) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    /**
     * Declared fields of klass and, with recurse, of each superclass after it, skipping names that
     * start with entry 63; static fields are included. The Field objects come from
     * declaredFieldCache and are made accessible in place, so all callers share the same
     * accessible instances.
     */
    public static List<Field> getFieldsOf(Class klass, boolean recurse) {
        List<Field> fields = new ArrayList<Field>();
        if (recurse) {
            while (klass != null) {
                Field[] fs = declaredFieldCache.get(klass);
                if (fs == null) {
                    fs = klass.getDeclaredFields();
                    declaredFieldCache.put(klass, fs);
                }
                for (Field f : fs) {
                    if (!f.getName().startsWith(messages[63]))
                    {
                        if (!f.isAccessible()) {
                            f.setAccessible(true);
                        }
                        fields.add(f);
                    }

                }
                klass = klass.getSuperclass();
            }
        } else {
            Field[] fs = declaredFieldCache.get(klass);
            if (fs == null) {
                fs = klass.getDeclaredFields();
                declaredFieldCache.put(klass, fs);
            }
            for (Field f : fs) {
                if (!f.getName().startsWith(messages[63])) {
                    if (!f.isAccessible()) {
                        f.setAccessible(true);
                    }
                    fields.add(f);
                }
            }
        }

        return fields;
    }

    /**
     * Prints the interfaces, methods and fields of the class to standard output.
     *
     * @param clazz
     * @return
     */
    public static String printReflectionInfo(Class clazz) {
        // Output goes to System.out, not the logger; the code source line is printed only when the
        // protection domain and its code source are both present.
        System.out.println(messages[50] + clazz.getName());
        if (clazz.getProtectionDomain() != null
                && clazz.getProtectionDomain().getCodeSource() != null) {
            System.out.println(messages[44] + clazz.getProtectionDomain()
                    .getCodeSource().getLocation());
        }

        System.out.println(messages[59]);
        for (Class iface : clazz.getInterfaces()) {
            System.out.println(messages[48] + iface.getName());
        }

        System.out.println(messages[45]);
        System.out.println(messages[49]);
        for (Method m : clazz.getMethods()) {
            System.out.println(messages[54] + m.getName() + messages[60]
                    + m);
        }
        System.out.println(messages[47]);
        System.out.println(messages[57]);
        for (Method m : clazz.getDeclaredMethods()) {
            System.out.println(messages[51] + m.getName() + messages[60]
                    + m);
        }

        System.out.println(messages[43]);
        System.out.println(messages[53]);
        for (Field f : clazz.getFields()) {
            System.out.println(messages[56] + f.getName() + messages[60]
                    + f);
        }
        System.out.println(messages[55]);
        System.out.println(messages[58]);
        for (Field f : clazz.getDeclaredFields()) {
            System.out.println(messages[46] + f.getName() + messages[60]
                    + f);
        }
        System.out.println(messages[52]);
        System.out.println(messages[61] + clazz.getName());

        return "";
    }

    public static void appendDescription(Class clazz, StringBuilder b) {
        // Appends the class name, code location, superclass, direct interfaces, declared methods
        // and declared annotations, then recurses into the superclass. Recursion stops at a class
        // with no superclass; a superclass whose name starts with entry 111 is named but not
        // described further.
        b.append(messages[86] + clazz.getName() + messages[112]);
        if (clazz.getProtectionDomain() != null
                && clazz.getProtectionDomain().getCodeSource() != null) {
            b.append(messages[100] + clazz.getProtectionDomain().getCodeSource().getLocation() + messages[105]);
        }
        b.append(messages[117] + clazz.getSuperclass() + messages[105]);
        b.append(messages[113]);
        for (Class iface : clazz.getInterfaces()) {
            b.append(messages[120] + iface.getName() + messages[107]);
        }
        b.append(messages[106]);
        b.append(messages[102]);
        for (final Method m : clazz.getDeclaredMethods()) {
            b.append(messages[109] + m.getName() + messages[115] + m + messages[114]);
        }
        b.append(messages[118]);
        b.append(messages[121]);
        for (Annotation annotation : getAnnotationsArray(clazz)) {
            b.append(messages[103] + annotation.annotationType().getName()
                    + messages[115] + annotation + messages[107]);
        }
        b.append(messages[108]);
        b.append(messages[116] + clazz.getName() + messages[119]);
        final Class topclass = clazz.getSuperclass();
        if (topclass == null) {
            return;
        }
        String superclassName = topclass.getName();
        if (superclassName.startsWith(messages[111])) {
            b.append(messages[110] + superclassName + messages[104]);
        } else {
            b.append(messages[101] + superclassName + messages[114]);
            appendDescription(clazz.getSuperclass(), b);
        }
    }

    private static Annotation[] getAnnotationsArrayPlaceholderGuard() {
        return null;
    }

    /**
     * New array holding the same Class elements, so writing into the copy's slots leaves the
     * source array untouched.
     */
    static Class[] copyClassArray(Class[] classes) {
        return copyClasses(classes);
    }

    /**
     * Turns the input into a char array, XORing it with 0x4E first when it is one character long;
     * decodeString then changes the same array in place.
     */
    private static char[] decodeChars(String chars) {
        char[] buffer = chars.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 0x4E);
        }
        return buffer;
    }

    /**
     * XORs each character in place with decodeInt of its position modulo 5, then interns the
     * result so equal texts share one String.
     */
    private static String decodeString(char[] chars) {
        final int len = chars.length;
        char[] dechars = chars;
        int i = 0;
        while (len > i) {
            dechars[i] = (char) (dechars[i] ^ decodeInt(i % 5));
            i++;
        }
        return new String(dechars).intern();
    }

    /**
     * Fixed value for each position modulo 5; position 4 and any other input fall to the default.
     */
    private static int decodeInt(int i) {
        switch (i) {
            case 0:
                return 118;
            case 1:
                return 67;
            case 2:
                return 105;
            case 3:
                return 89;
            default:
                return 78;
        }
    }
}
