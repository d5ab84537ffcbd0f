/*
 * Pins the default business transaction thresholds and the default SLA. The starting node and exit
 * call thresholds use standard deviation evaluation with the values asserted below, the continuing
 * segment uses a 120-minute percentage window, and a stall config is always present.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class BTRequestThresholdsTest {

    @Test
    void defaultsUseStandardDeviations() {
        BTRequestThresholds thresholds = BTRequestThresholds.getDefaultThresholds();
        assertEquals(ThresholdEvaluationType.STANDARD_DEVIATION, thresholds.getStartingNodeSlowThreshold().getEvaluationType());
        // Slow starts at 3 standard deviations and extremely slow at 4; the exit call slow
        // threshold is also 3.
        assertEquals(3f, thresholds.getStartingNodeSlowThreshold().getStandardDeviationThreshold());
        assertEquals(4f, thresholds.getStartingNodeExtremelySlowThreshold().getStandardDeviationThreshold());
        assertEquals(3f, thresholds.getExitCallSlowThreshold().getStandardDeviationThreshold());
        assertEquals(120, thresholds.getContinuingSegmentSlowThreshold().getPercentageThresholdEvaluationMinutes());
        assertNotNull(thresholds.getStallConfig());
        assertNotNull(thresholds.toString());

        // The default SLA comes from ABusinessTransactionObject, not from the thresholds object.
        // The average response time warning is 15000, its critical is 30000, and the
        // errors-per-minute critical is 100.
        SLA sla = ABusinessTransactionObject.getDefaultSLA();
        assertEquals(15000, sla.getAverageResponseTimeThreshold().getWarning());
        assertEquals(30000, sla.getAverageResponseTimeThreshold().getCritical());
        assertEquals(100, sla.getErrorsPerMinuteThreshold().getCritical());
    }
}
