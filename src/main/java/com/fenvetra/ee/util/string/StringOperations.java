/*
 * Holds only the CaseConvert enum, which names three choices: none, upper and lower.
 */
package com.fenvetra.ee.util.string;

/**
 * Options of string operations.
 */
public class StringOperations {

    private StringOperations() {
    }

    /**
     * The case that tokens are converted to.
     */
    public enum CaseConvert { none, upper, lower }
}
