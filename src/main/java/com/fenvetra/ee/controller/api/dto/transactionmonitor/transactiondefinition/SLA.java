/*
 * Bundles two limits, average response time and errors per minute, each a Threshold that is null
 * until set. Getters hand back the stored instance without copying it, but Threshold exposes no
 * setters, so a caller cannot change the limits through it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.Threshold;

/**
 * Service level of a business transaction: response time and error rate limits.
 */
public class SLA implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private Threshold averageResponseTimeThreshold;
    private Threshold errorsPerMinuteThreshold;

    public Threshold getAverageResponseTimeThreshold() {
        return averageResponseTimeThreshold;
    }

    public void setAverageResponseTimeThreshold(Threshold averageResponseTimeThreshold) {
        this.averageResponseTimeThreshold = averageResponseTimeThreshold;
    }

    public Threshold getErrorsPerMinuteThreshold() {
        return errorsPerMinuteThreshold;
    }

    public void setErrorsPerMinuteThreshold(Threshold errorsPerMinuteThreshold) {
        this.errorsPerMinuteThreshold = errorsPerMinuteThreshold;
    }
}
