/*
 * Serializable parameters of a class browse: a POJOMatchType with the target class name it applies
 * to, a StringMatch over package names, and a flag for taking all instrumented classes.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

/**
 * Which loaded classes to list: the match type and class name, a package filter, and whether only instrumented classes count.
 */
public class ClassMethodBrowserConfig implements ITransientOperationParameters {

    private static final long serialVersionUID = 1L;

    /**
     * Read together with targetClassName: the match type says whether that name is the class
     * itself, an interface, a superclass or an annotation.
     */
    private POJOMatchType matchType;
    private String targetClassName;
    private StringMatch packageFilter;
    private boolean allInstrumentedClasses;

    public POJOMatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(POJOMatchType matchType) {
        this.matchType = matchType;
    }

    public String getTargetClassName() {
        return targetClassName;
    }

    public void setTargetClassName(String targetClassName) {
        this.targetClassName = targetClassName;
    }

    public StringMatch getPackageFilter() {
        return packageFilter;
    }

    public boolean isAllInstrumentedClasses() {
        return allInstrumentedClasses;
    }
}
