/*
 * Six read modes; ordinals follow declaration order, so reordering them changes ordinal values.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Which value of a metric is read.
 */
public enum FunctionType {
    CURRENT,
    SUM,
    COUNT,
    GROUP_COUNT,
    MIN,
    MAX
}
