/*
 * Defines one metric for an info point: the gatherer config that supplies its data, a numeric
 * metric id and a time rollup type. deepCopy produces a new instance with its own copy of the
 * gatherer config. toString joins label strings, unmasked once at class load by decode, with the
 * three field values.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

@ProtoFile
public class InfoPointMetricDefinition
        extends AConfigObject implements SingularitySerializable {


    @SkipField
    private static final long serialVersionUID = 1L;

    @ProtoField(2)
    private MethodInvocationDataGathererConfig methodDataGathererConfig;

    @ProtoField(3)
    private long metricId;

    @ProtoField(4)
    private MetricTimeRollupType metricTimeRollupType;

    /**
     * Four entries, read by toString in the order 2, 0, 3, 1.
     */
    private static final String[] TO_STRING_PARTS = { decode(""), decode(""), decode(""), decode("") };

    // Reverses the XOR masking of the string constants
    private static String decode(String masked) {
        // Keys cycle by index modulo 5; the char at index 9 uses 9 % 5 = 4, which falls to the
        // default branch and key 5.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    public InfoPointMetricDefinition deepCopy() {
        InfoPointMetricDefinition mi = new InfoPointMetricDefinition();
        // Of the inherited state only the name is carried over; other inherited fields keep
        // whatever a new instance starts with.
        mi.setName(getName());

        MethodInvocationDataGathererConfig mdgc = getMethodDataGathererConfig();
        // A null gatherer config stays null in the copy.
        if (null != mdgc) {
            mi.setMethodDataGathererConfig(mdgc.deepCopy());
        }
        mi.setMetricId(getMetricId());
        // The rollup type reference is shared between original and copy, not duplicated.
        mi.setMetricTimeRollupType(getMetricTimeRollupType());
        return mi;
    }


    public MethodInvocationDataGathererConfig getMethodDataGathererConfig() {
        return methodDataGathererConfig;
    }

    public void setMethodDataGathererConfig(MethodInvocationDataGathererConfig methodDataGathererConfig) {
        this.methodDataGathererConfig = methodDataGathererConfig;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public MetricTimeRollupType getMetricTimeRollupType()
    {
	    return metricTimeRollupType;
    }

    public void setMetricTimeRollupType(MetricTimeRollupType metricTimeRollupType)
    {
	    this.metricTimeRollupType = metricTimeRollupType;
    }

    @Override
    public String toString()
    {
        // Entry 2 is the builder's starting prefix. The gatherer config is rendered through its
        // own toString, or as null, and the output ends with a brace.
        final StringBuilder sb = new StringBuilder(TO_STRING_PARTS[2]);
        sb.append(TO_STRING_PARTS[0]).append(methodDataGathererConfig);
        sb.append(TO_STRING_PARTS[3]).append(metricId);
        sb.append(TO_STRING_PARTS[1]).append(metricTimeRollupType);
        sb.append('}');
        return sb.toString();
    }
}
