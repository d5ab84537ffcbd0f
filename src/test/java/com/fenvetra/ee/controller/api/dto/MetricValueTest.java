/*
 * Checks that getTypedValue picks one field of a MetricValue per function type, and that copy
 * gives an equal value whose equality also depends on the standard deviation.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class MetricValueTest {

    @Test
    void readsTheValueOfEachFunction() {
        // The argument order, traced by the asserts below, is value 10, min 2, max 30, current 12,
        // sum 100, count 8.
        MetricValue value = new MetricValue(10, 2, 30, 12, 100, 8);
        value.setGroupCount(4);
        assertEquals(12, value.getTypedValue(FunctionType.CURRENT));
        assertEquals(100, value.getTypedValue(FunctionType.SUM));
        assertEquals(8, value.getTypedValue(FunctionType.COUNT));
        assertEquals(4, value.getTypedValue(FunctionType.GROUP_COUNT));
        assertEquals(2, value.getTypedValue(FunctionType.MIN));
        assertEquals(30, value.getTypedValue(FunctionType.MAX));
        // A null function type falls back to the first constructor argument, 10.
        assertEquals(10, value.getTypedValue(null));

        MetricValue copy = value.copy();
        assertEquals(value, copy);
        assertEquals(value.hashCode(), copy.hashCode());
        // Standard deviation takes part in equals, so changing it on the copy breaks equality with
        // the original.
        copy.setStandardDeviation(0.5);
        assertNotEquals(value, copy);
    }
}
