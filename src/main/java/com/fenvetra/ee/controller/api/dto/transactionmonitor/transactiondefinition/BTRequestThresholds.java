/*
 * Groups the request thresholds for a business transaction: slow and extremely slow limits for the
 * starting node, a slow limit for exit calls and one for continuing segments, plus stall and
 * percentile settings. getDefaultThresholds fills all six fields. toString prints the two
 * starting-node thresholds, the continuing-segment threshold, the stall config and the percentile
 * config, but never the exit-call threshold. The labels toString uses come from an array built
 * once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.PercentileConfiguration;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;

@ProtoFile("TransactionMonitor.proto")
public class BTRequestThresholds implements SingularitySerializable {
	@SkipField
	private static final long serialVersionUID = 1L;

	@FieldOrder(2)
	private RequestThreshold startingNodeSlowThreshold;

	@FieldOrder(3)
	private RequestThreshold startingNodeExtremelySlowThreshold;

	@FieldOrder(4)
	private RequestThreshold exitCallSlowThreshold;

	@FieldOrder(5)
	private RequestThreshold continuingSegmentSlowThreshold;

	@FieldOrder(6)
	private StallConfiguration stallConfig;

	@FieldOrder(7)
	private PercentileConfiguration percentileConfig;

	/**
	 * @return the startingNodeSlowThreshold
	 */
	public RequestThreshold getStartingNodeSlowThreshold() {
		return startingNodeSlowThreshold;
	}

	/**
	 * @param startingNodeSlowThreshold
	 *            the startingNodeSlowThreshold to set
	 */
	public void setStartingNodeSlowThreshold(RequestThreshold startingNodeSlowThreshold) {
		this.startingNodeSlowThreshold = startingNodeSlowThreshold;
	}

	/**
	 * @return the exitCallSlowThreshold
	 */
	public RequestThreshold getExitCallSlowThreshold() {
		return exitCallSlowThreshold;
	}

	/**
	 * @param exitCallSlowThreshold
	 *            the exitCallSlowThreshold to set
	 */
	public void setExitCallSlowThreshold(RequestThreshold exitCallSlowThreshold) {
		this.exitCallSlowThreshold = exitCallSlowThreshold;
	}

	/**
	 * @return the continuingSegmentSlowThreshold
	 */
	public RequestThreshold getContinuingSegmentSlowThreshold() {
		return continuingSegmentSlowThreshold;
	}

	/**
	 * @param continuingSegmentSlowThreshold
	 *            the continuingSegmentSlowThreshold to set
	 */
	public void setContinuingSegmentSlowThreshold(RequestThreshold continuingSegmentSlowThreshold) {
		this.continuingSegmentSlowThreshold = continuingSegmentSlowThreshold;
	}

	public void setStartingNodeExtremelySlowThreshold(RequestThreshold startingNodeExtremelySlowThreshold) {
		this.startingNodeExtremelySlowThreshold = startingNodeExtremelySlowThreshold;
	}

	public RequestThreshold getStartingNodeExtremelySlowThreshold() {
		return startingNodeExtremelySlowThreshold;
	}

	/**
	 * @return the stallConfig
	 */
	public StallConfiguration getStallConfig() {
		return stallConfig;
	}

	/**
	 * @param stallConfig the stallConfig to set
	 */
	public void setStallConfig(StallConfiguration stallConfig) {
		this.stallConfig = stallConfig;
	}

	/**
	 * @return the percentileConfig
	 */
	public PercentileConfiguration getPercentileConfig() {
		return percentileConfig;
	}

	/**
	 * @param percentileConfig the percentileConfig to set
	 */
	public void setPercentileConfig(PercentileConfiguration percentileConfig) {
		this.percentileConfig = percentileConfig;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each threshold section is a leading label, label 3, the standard deviation value, label
		// 2, the static millisecond value and label 4. Labels 5, 0 and 1 lead the three sections
		// in turn. The three thresholds are dereferenced without null checks, so an instance whose
		// thresholds were never set throws NullPointerException here.
		sb.append(toStringLabels[5]).append(toStringLabels[3]).append(getStartingNodeSlowThreshold().getStandardDeviationThreshold())
				.append(toStringLabels[2]).append(getStartingNodeSlowThreshold().getStaticThresholdInMillis()).append(toStringLabels[4]);
		sb.append(toStringLabels[0]).append(toStringLabels[3])
				.append(getStartingNodeExtremelySlowThreshold().getStandardDeviationThreshold()).append(toStringLabels[2])
				.append(getStartingNodeExtremelySlowThreshold().getStaticThresholdInMillis()).append(toStringLabels[4]);
		sb.append(toStringLabels[1]).append(toStringLabels[3])
				.append(getContinuingSegmentSlowThreshold().getStandardDeviationThreshold()).append(toStringLabels[2])
				.append(getContinuingSegmentSlowThreshold().getStaticThresholdInMillis()).append(toStringLabels[4]);
		// Stall and percentile configs are appended through their own toString; a null value
		// appends the text null instead of throwing.
		sb.append(stallConfig);
		sb.append(" ").append(percentileConfig);
		return sb.toString();
	}

	/**
	 * Returns a new instance on every call. Both starting-node thresholds use standard-deviation
	 * evaluation, with 3 for slow and 4 for extremely slow, and both set percentage threshold
	 * evaluation minutes to 120.
	 */
	public static BTRequestThresholds getDefaultThresholds() {
		BTRequestThresholds btsThresholds = new BTRequestThresholds();
		RequestThreshold slowThreshold = new RequestThreshold();
		slowThreshold.setEvaluationType(ThresholdEvaluationType.STANDARD_DEVIATION);
		slowThreshold.setStandardDeviationThreshold(3);
		slowThreshold.setPercentageThresholdEvaluationMinutes(120);
		btsThresholds.setStartingNodeSlowThreshold(slowThreshold);

		RequestThreshold verySlowThreshold = new RequestThreshold();
		verySlowThreshold.setEvaluationType(ThresholdEvaluationType.STANDARD_DEVIATION);
		verySlowThreshold.setStandardDeviationThreshold(4);
		verySlowThreshold.setPercentageThresholdEvaluationMinutes(120);
		btsThresholds.setStartingNodeExtremelySlowThreshold(verySlowThreshold);

		// One slowThreshold object fills the starting-node, continuing-segment and exit-call
		// slots. A change made through any of those getters' results therefore shows in all three,
		// so a slot that must differ needs its own RequestThreshold.
		btsThresholds.setContinuingSegmentSlowThreshold(slowThreshold);
		btsThresholds.setExitCallSlowThreshold(slowThreshold);
		btsThresholds.setStallConfig(StallConfiguration.getDefaultStallConfiguration());
		btsThresholds.setPercentileConfig(PercentileConfiguration.getDefaultPercentileConfiguration());
		return btsThresholds;
	}

	/**
	 * Six labels, indexed 0 to 5, filled once by the static initializer and read only by toString.
	 */
	private static final String[] toStringLabels;
	// Decodes the obfuscated labels
	static {
		final String[] labels = new String[6];
		{
			final char[] chars = "".toCharArray();
			for (int index = 0; chars.length > index; ++index) {
				chars[index] = (char) (chars[index] ^ labelKey(index));
			}
			labels[0] = new String(chars).intern();
		}

		{
			final char[] chars = "".toCharArray();
			for (int index = 0; chars.length > index; ++index) {
				chars[index] = (char) (chars[index] ^ labelKey(index));
			}
			labels[1] = new String(chars).intern();
		}

		{
			final char[] chars = "".toCharArray();
			for (int index = 0; chars.length > index; ++index) {
				chars[index] = (char) (chars[index] ^ labelKey(index));
			}
			labels[2] = new String(chars).intern();
		}

		{
			final char[] chars = "".toCharArray();
			for (int index = 0; chars.length > index; ++index) {
				chars[index] = (char) (chars[index] ^ labelKey(index));
			}
			labels[3] = new String(chars).intern();
		}

		{
			final char[] chars = "".toCharArray();
			for (int index = 0; chars.length > index; ++index) {
				chars[index] = (char) (chars[index] ^ labelKey(index));
			}
			labels[4] = new String(chars).intern();
		}

		{
			final char[] chars = "".toCharArray();
			for (int index = 0; chars.length > index; ++index) {
				chars[index] = (char) (chars[index] ^ labelKey(index));
			}
			labels[5] = new String(chars).intern();
		}

		toStringLabels = labels;
	}

	/**
	 * Cycles through five keys by index modulo 5, so the key sequence repeats every five
	 * characters; for example index 12 gives 12 % 5 = 2 and returns 80. The loops only pass
	 * indices from 0 upward, so the remainder is never negative.
	 */
	private static int labelKey(int index) {
		switch (index % 5) {
			case 0:
				return 25;
			case 1:
				return 23;
			case 2:
				return 80;
			case 3:
				return 108;
			default:
				return 73;
		}
	}

}
