/*
 * Seven comparison kinds; StringMatch indexes a lookup table by ordinal, so reordering changes
 * which entry each constant reads.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

/**
 * How a {@link StringMatch} compares its pattern with a string.
 */
public enum StringMatchType {
    STARTSWITH,
    ENDSWITH,
    CONTAINS,
    EQUALS,
    REGEX,
    INLIST,
    NOT_EMPTY
}
