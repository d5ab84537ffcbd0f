/*
 * Gives rule-matching code one check for usable input, and it delegates entirely to
 * StringUtils.isNotEmpty.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.util.string.StringUtils;

/**
 * Checks of strings that are matched against rules.
 */
public class MatchStringUtils {

    private MatchStringUtils() {
    }

    /**
     * @return true when {@code s} holds text to match
     */
    public static boolean isValid(String s) {
        return StringUtils.isNotEmpty(s);
    }
}
