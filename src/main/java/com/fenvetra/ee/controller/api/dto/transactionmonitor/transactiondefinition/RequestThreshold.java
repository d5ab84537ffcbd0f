/*
 * Holds the settings for one request threshold: an evaluation type, a percentage with its
 * evaluation window in minutes, a static limit in milliseconds and a standard-deviation threshold,
 * ordered 2 to 6 by @FieldOrder. It only stores values. No setter checks a range, so negative or
 * over-100 percentages pass through. With no equals or hashCode override, two instances count as
 * equal only when they are the same object.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.SkipField;

@ProtoFile(name = "TransactionMonitor.proto")
public class RequestThreshold implements SingularitySerializable {

	/** Do not modify. */
	@SkipField
	private static final long serialVersionUID = 1;

	/** The evaluation type */
	@FieldOrder(2)
	private ThresholdEvaluationType evaluationType;

	/** percentageThreshold to evaluate against */
	@FieldOrder(3)
	private int percentageThreshold;

	/** the time used to evaluate the threshold */
	@FieldOrder(4)
	private int percentageThresholdEvaluationMinutes;

	/** staticThresholdInMillis to evaluate against */
	@FieldOrder(5)
	private int staticThresholdInMillis;

	/** standardDeviationThreshold to evaluate against */
	@FieldOrder(6)
	private float standardDeviationThreshold;

	/**
	 * Leaves every field at its default, with evaluationType null.
	 */
	public RequestThreshold() {
	}

	/**
	 * Fills only the evaluation type and the percentage pair. staticThresholdInMillis stays 0 and
	 * standardDeviationThreshold stays 0.0f until their setters run; for example, new
	 * RequestThreshold(t, 20, 5) leaves both at zero.
	 */
	public RequestThreshold(final ThresholdEvaluationType evaluationType, final int percentageThreshold, final int percentageThresholdEvaluationMinutes) {
		this.evaluationType = evaluationType;
		this.percentageThreshold = percentageThreshold;
		this.percentageThresholdEvaluationMinutes = percentageThresholdEvaluationMinutes;
	}

	public int getPercentageThresholdEvaluationMinutes() {
		return percentageThresholdEvaluationMinutes;
	}

	public void setPercentageThresholdEvaluationMinutes(int percentageThresholdEvaluationMinutes) {
		this.percentageThresholdEvaluationMinutes = percentageThresholdEvaluationMinutes;
	}

	public int getStaticThresholdInMillis() {
		return staticThresholdInMillis;
	}

	public void setStaticThresholdInMillis(int staticThresholdInMillis) {
		this.staticThresholdInMillis = staticThresholdInMillis;
	}

	public ThresholdEvaluationType getEvaluationType() {
		return evaluationType;
	}

	public void setEvaluationType(ThresholdEvaluationType evaluationType) {
		this.evaluationType = evaluationType;
	}

	public float getStandardDeviationThreshold() {
		return standardDeviationThreshold;
	}

	public void setStandardDeviationThreshold(float standardDeviationThreshold) {
		this.standardDeviationThreshold = standardDeviationThreshold;
	}

	public int getPercentageThreshold() {
		return percentageThreshold;
	}

	public void setPercentageThreshold(int percentageThreshold) {
		this.percentageThreshold = percentageThreshold;
	}
}
