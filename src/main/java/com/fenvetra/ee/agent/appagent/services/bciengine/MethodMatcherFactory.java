/*
 * Turns a POJO match type, a class name and a method description into an InterceptorConfig,
 * choosing one of four matcher classes by match type. Every overload ends in a switch on the type,
 * and a type with no case raises IllegalArgumentException. A method is matched either by exact
 * name through an EQUALS StringMatch or by a RuleDefinition that also carries parameter types.
 * getInterceptorClass separately resolves an interceptor class by name from two registries.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.InterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AnnotationMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ImplementsMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InheritsMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleDefinition;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import org.apache.log4j.Logger;

import java.util.Arrays;
import java.util.List;

public class MethodMatcherFactory
{
    public static InterceptorConfig createMatcher(POJOMatchType matchType, String className, String methodName,  Logger logger)
    {
        // Passes null parameter types with paramsExtracted false, so each match type takes the
        // exact-name branch unless the branch flag is set.
        return createMatcher(matchType, className, methodName, null, false, null, logger);
    }

    public static InterceptorConfig createMatcher(POJOMatchType matchType, String className, String methodName, List<String> methodParamTypes, boolean paramsExtracted, String methodPatternListFactoryKey, Logger logger){
        // Read once per call, so every case in this call sees the same setting.
        boolean branchFlagEnabled = AgentFlags.branchMode != 0;
        InterceptorConfig interceptor = null;
        // With the branch flag set, the pattern matcher replaces the exact-name one and,
        // once logged, each case falls through into the next one.
        switch (matchType)
        {
            case MATCHES_CLASS:
                // Only this case consults paramsExtracted. When it is true, an exact-name matcher
                // is built even if parameter types are given, and the flag is handed to
                // ClassNameMatcher.
                if (paramsExtracted||methodParamTypes==null||methodParamTypes.isEmpty()){
                    interceptor = new ClassNameMatcher(className, new StringMatch(StringMatchType.EQUALS, methodName), paramsExtracted);
                    if (branchFlagEnabled) {
                        interceptor = new ClassNameMatcher(className,createPatternList(methodName, methodParamTypes, methodPatternListFactoryKey));
                    }
                }
                else interceptor = new ClassNameMatcher(className,createPatternList(methodName, methodParamTypes, methodPatternListFactoryKey));

                // Returns here when debug logging is off, so the message is only concatenated when
                // it would be written.
                if(!logger.isDebugEnabled()) return interceptor;
                logger.debug(strings[4] +className+strings[5]+methodName+"");
                if (!branchFlagEnabled) return interceptor;
            case IMPLEMENTS_INTERFACE:
                // Unlike MATCHES_CLASS, any non-empty parameter list selects the RuleDefinition
                // matcher here.
                if (methodParamTypes==null||methodParamTypes.isEmpty()){
                    interceptor = new ImplementsMatcher(className,new StringMatch(StringMatchType.EQUALS, methodName));
                    if (branchFlagEnabled) {
                        interceptor = new ImplementsMatcher(className,createPatternList(methodName, methodParamTypes, methodPatternListFactoryKey));
                    }
                }
                else{
                    interceptor = new ImplementsMatcher(className,createPatternList(methodName, methodParamTypes, methodPatternListFactoryKey));
                }
                if(!logger.isDebugEnabled()) return interceptor;
                logger.debug(strings[3]+className+strings[5]+methodName+"");
                if (!branchFlagEnabled) return interceptor;
            case INHERITS_FROM_CLASS:
                if (methodParamTypes==null||methodParamTypes.isEmpty()){
                    interceptor = new InheritsMatcher(className,new StringMatch(StringMatchType.EQUALS, methodName));
                    if (branchFlagEnabled) {
                        interceptor = new InheritsMatcher(className,createPatternList(methodName, methodParamTypes, methodPatternListFactoryKey));
                    }
                }
                else{
                    interceptor = new InheritsMatcher(className,createPatternList(methodName, methodParamTypes, methodPatternListFactoryKey));
                }
                if(!logger.isDebugEnabled()) return interceptor;
                logger.debug(strings[2]+className+strings[5]+methodName+"");
                if (!branchFlagEnabled) return interceptor;
            case HAS_CLASS_ANNOTATION:
                if (methodParamTypes==null||methodParamTypes.isEmpty()){
                    interceptor = new AnnotationMatcher(className,new StringMatch(StringMatchType.EQUALS, methodName));
                    if (branchFlagEnabled) {
                        interceptor = new AnnotationMatcher(className,createPatternList(methodName, methodParamTypes, methodPatternListFactoryKey));
                    }
                }
                else{
                    interceptor = new AnnotationMatcher(className,createPatternList(methodName, methodParamTypes, methodPatternListFactoryKey));
                }
                if(!logger.isDebugEnabled()) return interceptor;
                logger.debug(strings[1]+className+strings[5]+methodName+"");
                if (!branchFlagEnabled) return interceptor;
            default:
                throw new IllegalArgumentException(strings[0] + matchType);
        }
    }


    /**
     * Wraps the method name and parameter types in a single RuleDefinition; a null parameter list
     * is passed on as is.
     */
    private static RuleDefinition createPatternList(String methodName, List<String> methodParamTypes, String methodPatternListFactoryKey) {
        return new RuleDefinition(methodName,methodParamTypes);
    }

    /**
     * Builds the matcher from a ready list of rules, with no branch-flag or logging handling; a
     * null matchType makes the switch throw NullPointerException.
     */
    public static InterceptorConfig createMatcher(POJOMatchType matchType, String className, List<RuleDefinition> methodMatcherList)
    {
        switch (matchType)
        {
            case MATCHES_CLASS:return new ClassNameMatcher(className, methodMatcherList);
            case IMPLEMENTS_INTERFACE:return new ImplementsMatcher(className,methodMatcherList);
            case INHERITS_FROM_CLASS:return new InheritsMatcher(className,methodMatcherList);
            case HAS_CLASS_ANNOTATION:return new AnnotationMatcher(className,methodMatcherList);
            default:
                throw new IllegalArgumentException(strings[0] + matchType);
        }
    }

    public static InterceptorConfig createMatcher(POJOMethodDefinition definition,Logger logger)
    {
        // paramsExtracted is true exactly when the definition lists no parameter types. Example:
        // an empty type array yields an empty list and true, giving an exact-name matcher. Two
        // types yield a two-element list and false, giving a RuleDefinition matcher. The type
        // array must be non-null, since both Arrays.asList and length dereference it.
        return MethodMatcherFactory.createMatcher(definition.getMatchType(),definition.getClassName(),
                definition.getMethodName(),Arrays.asList(definition.getMethodParameterTypes()),
                definition.getMethodParameterTypes().length==0?true:false,
                null,logger);
    }


    public static Class<? extends AMethodInterceptor> getInterceptorClass(String interceptorClassName)
    {
        Class interceptorClass = null;
        // The InterceptorClassRegistry lookup wins. FastInterceptorClassRegistryBoot is asked only
        // when that lookup finds nothing, and null means neither registry knows the name.
        interceptorClass = InterceptorClassRegistry.lookupClass(interceptorClassName);
        if (interceptorClass == null)
        {
            interceptorClass = FastInterceptorClassRegistryBoot.getFastClass(interceptorClassName);
        }
        if (interceptorClass == null)
        {
            return null;
        }
        return (interceptorClass);
    }
    /**
     * Message fragments by position: 0 prefixes the unsupported-type error; 1 to 4 prefix the
     * debug message for annotation, inherits, implements and class-name matching; 5 sits between
     * class and method name.
     */
    private static final String[] strings = {
    	/* 0 */ "".intern(),
    	/* 1 */ "".intern(),
    	/* 2 */ "".intern(),
    	/* 3 */ "".intern(),
    	/* 4 */ "".intern(),
    	/* 5 */ "".intern(),	};
}
