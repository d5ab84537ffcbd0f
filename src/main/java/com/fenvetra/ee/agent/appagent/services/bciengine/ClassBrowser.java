/*
 * Answers browse queries about the classes loaded in the JVM, working from a snapshot of loaded
 * classes that it reads from the agent's Instrumentation. The package, class, interface and
 * annotation listings filter that snapshot by name prefix and by optional StringMatch filters.
 * browseClasses refreshes the snapshot and then picks classes that relate to a target class in the
 * way a POJOMatchType asks for. browseMethods and methodsByClassName describe the declared methods
 * of one class and flag the methods that InstrumentedClassIndex targets cover. The static string,
 * pattern and rule tables are built once, when the class loads.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtils;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseInfo;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseInfo;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseOperationResult;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance keeps its own loaded-class snapshot, while every instance shares the static
 * pattern and rule tables.
 */
public class ClassBrowser {

    // encoded string table, decoded when the class is loaded
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))};

    private static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));

    /**
     * Used when listPackages receives a depth of 0.
     */
    private static final int DEFAULT_DEPTH = 3;
    /**
     * Prefix patterns that isExcluded checks on every call, whatever its excludePrefixed flag
     * says.
     */
    private static Set<StringMatch> ignoredPatterns = new HashSet<StringMatch>();

    static {
        ignoredPatterns.add(new StringMatch(StringMatchType.STARTSWITH, ""));
        ignoredPatterns.add(new StringMatch(StringMatchType.STARTSWITH, strings[18]));
    }

    /**
     * Each key maps to a MatchCriteria that pairs a string table entry with a POJOMatchType. The
     * static block below fills it once.
     */
    private static Map<String, MatchCriteria> matchRules =
            new HashMap<String, MatchCriteria>();


    /**
     * Taken from the JavaAgentBootExtension singleton. It is used only to read the transaction
     * monitor's instrumentation state, which is stamped on each ClassBrowseInfo.
     */
    private final BootExtension bootExtension;

    static {
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[16], POJOMatchType.IMPLEMENTS_INTERFACE));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[15], POJOMatchType.IMPLEMENTS_INTERFACE));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[12], POJOMatchType.IMPLEMENTS_INTERFACE));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[14], POJOMatchType.IMPLEMENTS_INTERFACE));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[6], POJOMatchType.IMPLEMENTS_INTERFACE));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[13], POJOMatchType.INHERITS_FROM_CLASS));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[17], POJOMatchType.IMPLEMENTS_INTERFACE));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[8], POJOMatchType.HAS_CLASS_ANNOTATION));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[19], POJOMatchType.HAS_CLASS_ANNOTATION));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[10], POJOMatchType.HAS_CLASS_ANNOTATION));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[5], POJOMatchType.HAS_CLASS_ANNOTATION));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[7], POJOMatchType.IMPLEMENTS_INTERFACE));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[9], POJOMatchType.IMPLEMENTS_INTERFACE));
        matchRules.put(xorDecode(toXorChars("")), new MatchCriteria(strings[11], POJOMatchType.IMPLEMENTS_INTERFACE));
    }

    private BciConfig classProvider;
    /**
     * The snapshot that every query scans. It does not change until refreshLoadedClasses replaces
     * it.
     */
    private Class[] loadedClasses;
    /**
     * Checked by isExcluded only when the caller passes excludePrefixed as true.
     */
    private static StringMatch excludedPrefix = new StringMatch(StringMatchType.STARTSWITH, strings[4]);
    
    public ClassBrowser(BciConfig classProvider) {
        this.bootExtension = JavaAgentBootExtension.getInstance();
        this.classProvider = classProvider;
        // The snapshot is taken at construction, so classes loaded afterwards stay invisible until
        // refreshLoadedClasses runs.
        loadedClasses = classProvider.getInstrumentation().getAllLoadedClasses();
    }

    /**
     * Of the methods here, only browseClasses calls this itself. The other queries see whatever
     * the last snapshot held.
     */
    public void refreshLoadedClasses() {
        loadedClasses = classProvider.getInstrumentation().getAllLoadedClasses();
    }
    
    public Set<String> listPackages(int depth, boolean excludePrefixed, StringMatch ignore) {
        // A depth of 0 means the default of 3. Other values go to StringUtils.firstSegments as
        // given.
        if (depth == 0)
            depth = DEFAULT_DEPTH;
        Set<String> result = new HashSet<String>();
        for (Class clazz : loadedClasses) {
            // ignore must not be null, because it is called with no null check, unlike the filter
            // arguments of the prefix searches. Classes that cut down to the same leading segments
            // fall into one set entry.
            if ((isExcluded(clazz, excludePrefixed) == false) && (ignore.matchString(clazz.getName()) == false))
                result.add(StringUtils.firstSegments(clazz.getName(), depth, '.'));
        }
        return result;
    }
    
    public Map<String, Boolean> findClassesByPrefix(String prefix, StringMatch filter) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        // An empty or missing prefix gives an empty map, with no scan.
        if (StringUtils.isEmpty(prefix))
            return result;
        for (Class clazz : loadedClasses) {
            // excludePrefixed is false here, so only ignoredPatterns can drop a class and classes
            // with the excluded prefix are still listed.
            if ((isExcluded(clazz, false) == false) && (clazz.getName().startsWith(prefix) == true)) {
                if ((filter == null) || (filter.matchString(clazz.getName()) == true)) {
                    // The value tells whether InstrumentedClassIndex reports the class as
                    // instrumented. A name loaded by several class loaders keeps one entry, and
                    // the last one written wins.
                    result.put(clazz.getName(), InstrumentedClassIndex.isClassInstrumented(clazz.getName()));
                }
            }
        }
        return result;
    }
    
    public Set<String> findInterfacesByPrefix(String prefix, StringMatch filter) {
        Set<String> result = new HashSet<String>();
        if (StringUtils.isEmpty(prefix))
            return result;
        for (Class clazz : loadedClasses) {
            // Annotation types are interfaces in Java, so they appear here as well. Unlike the
            // class search, this skips isExcluded.
            if ((clazz.isInterface() == true) && (clazz.getName().startsWith(prefix) == true)) {
                if ((filter == null) || (filter.matchString(clazz.getName()) == true)) {
                    result.add(clazz.getName());
                }
            }
        }
        return result;
    }

    public Set<String> findAnnotationsByPrefix(String prefix, StringMatch filter) {
        Set<String> result = new HashSet<String>();
        if (StringUtils.isEmpty(prefix))
            return result;
        for (Class clazz : loadedClasses) {
            // As with interfaces, isExcluded is not applied to annotation results.
            if ((clazz.isAnnotation() == true) && (clazz.getName().startsWith(prefix))) {
                if ((filter == null) || (filter.matchString(clazz.getName()) == true)) {
                    result.add(clazz.getName());
                }
            }
        }
        return result;
    }

    public ClassBrowseOperationResult browseClasses(ClassMethodBrowserConfig classBrowserConfig) {
        // Rescans before browsing, so classes loaded since construction are included.
        refreshLoadedClasses();
        ClassBrowseOperationResult r = new ClassBrowseOperationResult();

        try {
            List<ClassBrowseInfo> classList = new ArrayList<ClassBrowseInfo>();

            POJOMatchType migrationMatch = classBrowserConfig.getMatchType();
            String interfaceName = classBrowserConfig.getTargetClassName();
            // Null when no loaded class has exactly this name. Three of the four match types then
            // add nothing.
            Class<?> selectedInterface = findLoadedClass(interfaceName);
            StringMatch userPackage = classBrowserConfig.getPackageFilter();
            // When this is true, classes that are not instrumented are skipped before any match
            // test runs.
            boolean instrumentedOnly = classBrowserConfig.isAllInstrumentedClasses();

            for (Class<?> clazz : loadedClasses) {
                if ((isExcluded(clazz, false) == false) && ((userPackage == null) || (userPackage.matchString(clazz.getName()) == true))) {
                    boolean isInstrumented = InstrumentedClassIndex.isClassInstrumented(clazz.getName());
                    if ((instrumentedOnly == false) || (isInstrumented == true)) { 
                        // A single match type is compared, so at most one of the four branches
                        // below can add a class on each pass.
                        if (POJOMatchType.IMPLEMENTS_INTERFACE == migrationMatch) {
                            if (selectedInterface != null) {
                                // The chosen class comes first here and the candidate second.
                                // INHERITS_FROM_CLASS below calls isAssignableTo with the two in
                                // the opposite order.
                                if ((ReflectionUtils.isSupertypeOf(selectedInterface, clazz) == true)) {
                                    classList.add(new ClassBrowseInfo(clazz.getName(),
                                        isInstrumented,
                                        bootExtension.getTransactionMonitor().getInstrumentationState()));
                                }
                            }
                        }
    
                        if (POJOMatchType.MATCHES_CLASS == migrationMatch) {
                            // A plain substring test on the full name. With the target "Order",
                            // both "a.b.OrderService" and "a.b.PurchaseOrder" match. A null target
                            // name throws here, and the catch below handles it.
                            if (clazz.getName().contains(interfaceName) == true) {
                                classList.add(new ClassBrowseInfo(clazz.getName(),
                                    isInstrumented,
                                    bootExtension.getTransactionMonitor().getInstrumentationState()));
                            }
                        }
    
                        if (POJOMatchType.INHERITS_FROM_CLASS == migrationMatch) {
                            if (selectedInterface != null) {
                                if (ReflectionUtils.isAssignableTo(clazz, selectedInterface) == true) {
                                    classList.add(new ClassBrowseInfo(clazz.getName(),
                                        isInstrumented,
                                        bootExtension.getTransactionMonitor().getInstrumentationState()));
                                }
                            }
                        }
    
                        if (POJOMatchType.HAS_CLASS_ANNOTATION == migrationMatch) {
                            // The annotation type itself must be in the snapshot, even though the
                            // test that follows matches by name.
                            if (selectedInterface != null) {
                                if (ReflectionUtils.hasDeclaredAnnotation(clazz, interfaceName) == true) {
                                    classList.add(new ClassBrowseInfo(clazz.getName(),
                                        isInstrumented,
                                        bootExtension.getTransactionMonitor().getInstrumentationState()));
                                }
                            }
                        }   
                    }
                }
            }
            
            // When nothing matched, classesInfo is left unset instead of being set to an empty
            // array.
            if (!classList.isEmpty())
                r.setClassesInfo(classList.toArray(new ClassBrowseInfo[classList.size()]));
        }
        catch (Exception e) {
            // Any failure drops the classes gathered so far. The caller gets a result with no
            // classes, and only the log records the config and the exception.
            log.error(strings[3] + classBrowserConfig + strings[2] + e);
        }
        return r;
    }

    private Class findLoadedClass(String interfaceName) {
        // A linear scan that returns the first class with this name. If several class loaders
        // define the same name, the others are ignored.
        for (Class clazz : loadedClasses) {
            if (clazz.getName().equals(interfaceName))
                return clazz;
        }
        return null;
    }

    public MethodBrowseOperationResult browseMethods(String classNameToInspect) {
        MethodBrowseOperationResult r = new MethodBrowseOperationResult();

        // This does not refresh the snapshot. If several loaded classes share the name, each match
        // overwrites the result, so the last one with methods wins.
        for (Class<?> clazz : loadedClasses) {
            if (clazz.getName().equals(classNameToInspect)) {
                List<MethodBrowseInfo> methodList = collectMethods(clazz);
                if (null != methodList && !methodList.isEmpty()) {
                    r.setMethodsInfo(methodList.toArray(new MethodBrowseInfo[methodList.size()]));
                }
            }
        }
        return r;
    }

    public Map<String, List<MethodBrowseInfo>> methodsByClassName(String classNameToInspect) {
        Map<String, List<MethodBrowseInfo>> result = new HashMap<String, List<MethodBrowseInfo>>();
        for (Class<?> clazz : loadedClasses) {
            // One entry per loaded class with this name. Same-named classes from different loaders
            // stay apart only when their describeClass headers differ, since equal headers
            // overwrite.
            if (clazz.getName().equals(classNameToInspect)) {
                List<MethodBrowseInfo> methodList = collectMethods(clazz);
                String classHeader = describeClass(clazz);
                result.put(classHeader, methodList);
            }
        }
        return result;
    }

    private List<MethodBrowseInfo> collectMethods(Class<?> clazz) {
        // Looked up once per class by name, then shared by every method's check.
        Set<BciTarget> targetSet = InstrumentedClassIndex.getInstrumentationTargets(clazz.getName());
        List<MethodBrowseInfo> methodList = new ArrayList<MethodBrowseInfo>();
        // Declared methods only, so inherited methods are not listed. The result includes
        // non-public methods.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            MethodBrowseInfo methodCatalogItem = describeMethod(method, targetSet);
            methodList.add(methodCatalogItem);
        }
        return methodList;
    }

    private MethodBrowseInfo describeMethod(Method method, Set<BciTarget> targetSet) {
        int modifiers = method.getModifiers();
        MethodBrowseInfo methodCatalogItem = new MethodBrowseInfo();
        methodCatalogItem.setName(method.getName());
        // For a method with no parameters, the count is 0 and params stays null, because
        // classNames returns null instead of an empty array.
        methodCatalogItem.setParamLength(method.getParameterTypes() != null ? method.getParameterTypes().length : 0);
        methodCatalogItem.setParams(classNames(method.getParameterTypes()));
        methodCatalogItem.setAbstractMethod(Modifier.isAbstract(modifiers));
        methodCatalogItem.setFinalMethod(Modifier.isFinal(modifiers));
        methodCatalogItem.setNativeMethod(Modifier.isNative(modifiers));
        methodCatalogItem.setStaticMethod(Modifier.isStatic(modifiers));
        methodCatalogItem.setSynchronizedMethod(Modifier.isSynchronized(modifiers));
        methodCatalogItem.setPrivateMethod(Modifier.isPrivate(modifiers));
        methodCatalogItem.setProtectedMethod(Modifier.isProtected(modifiers));
        methodCatalogItem.setPublicMethod(Modifier.isPublic(modifiers));
        // The return type uses ReflectionUtils' simple name, while parameters use full binary
        // names, so the two can differ in format.
        methodCatalogItem.setReturnType(ReflectionUtils.getSimpleClassName(method.getReturnType()));
        if (targetSet != null && targetSet.isEmpty() == false) {
            for (BciTarget target : targetSet) {
                // A method counts as instrumented if any target's method matcher accepts it. When
                // several match, the interceptor description from the last one in iteration order
                // is kept.
                if (target.getConfig().getMethodMatcher().matches(new MethodInfo(method))) {
                    methodCatalogItem.setInstrumented(true);
                    methodCatalogItem.setInterceptorDescription(InterceptorClassRegistryBoot.getInterceptorDescription(target.getInterceptorName()));
                }
            }
        }
        return methodCatalogItem;
    }

    private String[] classNames(Class[] paramTypes) {
        // Null, not an empty array, for zero parameters.
        if ((null == paramTypes) || (paramTypes.length == 0))
            return null;
        String[] result = new String[paramTypes.length];
        int i = 0;
        for (Class<?> paramType : paramTypes) {
            // Class.getName gives binary names, so arrays come out in JVM form such as "[I" or
            // "[Ljava.lang.String;".
            result[i] = paramType.getName();
            i++;
        }
        return result;
    }

    private String describeClass(Class clazz) {
        StringBuilder b = new StringBuilder();
        // The header is the class name, a tab, the superclass chain, and then the full supertype
        // name list rendered by Arrays.toString.
        b.append(clazz.getName());
        b.append("\t");
        // The walk starts at the superclass, so the class itself is not repeated in the chain.
        appendSuperclassChain(clazz.getSuperclass(), b);
        b.append(Arrays.toString(ReflectionUtils.getAllSuperTypeNames(clazz)));
        return b.toString();
    }

    private void appendSuperclassChain(Class sc, StringBuilder b) {
        // interfaces and the root class have no superclass
        if (sc == null || sc.getName().equals(strings[1]))
            return;
        // Each ancestor adds the separator from strings[0], a tab and its name. Recursion then
        // moves up until the chain ends or reaches the strings[1] name.
        b.append(strings[0]).append("\t").append(sc.getName());
        appendSuperclassChain(sc.getSuperclass(), b);
    }

    /**
     * Public and static, so other code can reuse the same exclusion rule without an instance. Any
     * ignored pattern match wins before the optional prefix check runs.
     */
    public static boolean isExcluded(Class clazz, boolean excludePrefixed) {
        String name = clazz.getName();
        //search inside ignored patterns
        for (StringMatch ignoredPackage : ignoredPatterns) {
            if (ignoredPackage.matchString(name) == true)
                return true;            
        }
        if (excludePrefixed == true) {
            if (excludedPrefix.matchString(name) == true)
                return true;
        }
        return false;
    }

    /**
     * Only single-character inputs get an extra XOR with 'A'. Longer inputs pass through
     * unchanged, and xorDecode then applies its key to them.
     */
    private static char[] toXorChars(String str) {
        char[] array = str.toCharArray();
        // Together with xorDecode, a one-character input is XORed with 'A' and then with the key
        // character at position 0.
        if (array.length == 1) {
            array[0] ^= 'A';
        }
        return array;
    }

    // XOR with the repeating key 45, 79, 10, 51, 65
    private static String xorDecode(char[] a) {
        // The decode works in place on the array it receives, so the caller's array ends up
        // holding the decoded characters.
        char[] a2 = a;
        final int length = a2.length;
        int n = 0;
        char c;
        // The index travels through the char c and is then stepped back into n, so each position
        // is visited once, in order from 0.
        for (int length2 = length; n < length2; n = (c + 1), length2 = length) {
            final char c2 = a2[c = (char)n];
            char c3 = '\0';
            // The position modulo 5 picks the key character. Index 7, for example, gives 7 % 5 = 2
            // and uses the third key character.
            switch (c % 5) {
                case 0: {
                    c3 = '-';
                    break;
                }
                case 1: {
                    c3 = 'O';
                    break;
                }
                case 2: {
                    c3 = '\n';
                    break;
                }
                case 3: {
                    c3 = '3';
                    break;
                }
                default: {
                    c3 = 'A';
                    break;
                }
            }
            a2[c] = (char)(c2 ^ c3);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(a2).intern();
    }
}
