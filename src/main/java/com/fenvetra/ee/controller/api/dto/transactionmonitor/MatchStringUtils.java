package com.fenvetra.ee.controller.api.dto.transactionmonitor;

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
        return s != null && s.length() > 0;
    }
}
