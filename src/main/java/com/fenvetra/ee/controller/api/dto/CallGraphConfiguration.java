/*
 * Carries call-graph capture settings: a sampling interval, excluded and included package name
 * arrays, a minimum duration for JDBC exit calls, and the rawSQL and hotspots flags, with
 * @ProtoField numbers 2 to 7 fixing their serialized slots. Every per-agent factory routes through
 * getDefaultValueInternal, which sets the sampling rate and JDBC threshold from the MIN_
 * constants; the factories differ only in the package arrays they take from DefaultMonitorLists.
 * toString builds a one-line summary by interleaving field values with labels that decode produces
 * once, at class initialization.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.DefaultMonitorLists;
import com.fenvetra.ee.util.collections.CollectionUtils;

/**
 * POJO specifying configurations of the CallGraphEngine
 */
@ProtoFile
public class CallGraphConfiguration implements SingularitySerializable {

    @SkipField
    private static final long serialVersionUID = 1L;

    @SkipField
    public final static int MIN_SAMPLING_RATE = 10;

    /**
     * 1 * 60 * 1000 = 60000 ms, one minute. No code in this class checks
     * samplingRateInMilliSeconds against this or MIN_SAMPLING_RATE, so the setter accepts any int.
     */
    @SkipField
    public final static int MAX_SAMPLING_RATE = 1 * 60 * 1000; // 1 min

    @SkipField
    public final static int MIN_DURATION_FOR_JDBC_EXIT_CALLS = 10;

    /**
     * Used by both the field initializer and getDefaultValueInternal, so each constructor and
     * every factory start with hotspots off.
     */
    @SkipField
    public final static boolean DEFAULT_HOTSPOTS_ENABLED = false;
    /**
     * Sampling rate in milliseconds.
     */
    @ProtoField(2)
    private int samplingRateInMilliSeconds;
    /**
     * Fully qualified names of the excluded packages.
     */
    @ProtoField(3)
    private String[] excludedPackages;
    /**
     * Fully qualified names of the included packages.
     */
    @ProtoField(4)
    private String[] includedPackages;
    /**
     * Minimum duration (in milli seconds) for JDBC exit calls.
     */
    @ProtoField(5)
    private int minDurationForJDBCCallsInMilliSeconds;

    @ProtoField(6)
    private boolean rawSQL;

    /**
     * Enable the hotspots feature
     */
    @ProtoField(7)
    private boolean hotspotsEnabled = DEFAULT_HOTSPOTS_ENABLED;

    /**
     * Default constructor.
     */
    public CallGraphConfiguration() {
    }

    /**
     * Constructor.
     */
    public CallGraphConfiguration(int samplingRateInMilliSeconds,
                                  String[] excludedPackages, String[] includedPackages) {
        // Only these three fields are set here. minDurationForJDBCCallsInMilliSeconds stays 0 and
        // rawSQL stays false, unlike the factories, which set the JDBC threshold to 10.
        this.samplingRateInMilliSeconds = samplingRateInMilliSeconds;
        this.excludedPackages = excludedPackages;
        this.includedPackages = includedPackages;
    }

    /**
     * @return the default config object for the Java agent.
     */
    public static CallGraphConfiguration getJavaAgentDefaultValue() {
        // Java agents get distinct excluded and included arrays. The other agent factories below
        // pass OTHER_AGENT_DEFAULT_PACKAGES for both.
        return getDefaultValueInternal(DefaultMonitorLists.JAVA_DEFAULT_EXCLUDED_PACKAGES,
                DefaultMonitorLists.JAVA_DEFAULT_INCLUDED_PACKAGES);
    }

    /**
     * The setters store the given array references, so each returned object shares the
     * DefaultMonitorLists arrays instead of holding copies, and rawSQL is left false. Example:
     * getJavaAgentDefaultValue yields sampling 10 ms, JDBC minimum 10 ms, hotspots false.
     */
    private static CallGraphConfiguration getDefaultValueInternal(
            String[] excl, String[] inc) {
        CallGraphConfiguration value = new CallGraphConfiguration();
        value.setSamplingRateInMilliSeconds(MIN_SAMPLING_RATE);
        value.setExcludedPackages(excl);
        value.setIncludedPackages(inc);
        value.setMinDurationForJDBCCallsInMilliSeconds(MIN_DURATION_FOR_JDBC_EXIT_CALLS);
        value.setHotspotsEnabled(DEFAULT_HOTSPOTS_ENABLED);
        return value;
    }

    /**
     * Gives the same result as the PHP, Node.js, Python and Ruby factories: both package fields
     * reference the one OTHER_AGENT_DEFAULT_PACKAGES array.
     */
    public static CallGraphConfiguration getDotNetAgentDefaultValue() {
        return getDefaultValueInternal(DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES,
                DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES);
    }

    public static CallGraphConfiguration getPhpAgentDefaultValue() {
        return getDefaultValueInternal(DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES,
                DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES);
    }

    public static CallGraphConfiguration getNodeJSAgentDefaultValue() {
        return getDefaultValueInternal(DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES,
                DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES);
    }

    public static CallGraphConfiguration getPythonAgentDefaultValue() {
        return getDefaultValueInternal(DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES,
                DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES);
    }

    public static CallGraphConfiguration getRubyAgentDefaultValue() {
        return getDefaultValueInternal(DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES,
                DefaultMonitorLists.OTHER_AGENT_DEFAULT_PACKAGES);
    }

    /**
     * @return the rawSQL
     */
    public boolean isRawSQL() {
        return rawSQL;
    }

    /**
     * @param rawSQL the rawSQL to set
     */
    public void setRawSQL(boolean rawSQL) {
        this.rawSQL = rawSQL;
    }

    /**
     * @return the samplingRateInMilliSeconds
     */
    public int getSamplingRateInMilliSeconds() {
        return samplingRateInMilliSeconds;
    }

    public void setSamplingRateInMilliSeconds(int samplingRateInMilliSeconds) {
        this.samplingRateInMilliSeconds = samplingRateInMilliSeconds;
    }

    public String[] getExcludedPackages() {
        return excludedPackages;
    }

    public void setExcludedPackages(String[] excludedPackages) {
        this.excludedPackages = excludedPackages;
    }

    public String[] getIncludedPackages() {
        return includedPackages;
    }

    public void setIncludedPackages(String[] includedPackages) {
        this.includedPackages = includedPackages;
    }

    /**
     * @return the minDurationForJDBCCallsInMilliSeconds
     */
    public int getMinDurationForJDBCCallsInMilliSeconds() {
        return minDurationForJDBCCallsInMilliSeconds;
    }

    public void setMinDurationForJDBCCallsInMilliSeconds(
            int minDurationForJDBCCallsInMilliSeconds) {
        this.minDurationForJDBCCallsInMilliSeconds = minDurationForJDBCCallsInMilliSeconds;
    }

    public boolean isHotspotsEnabled() {
        return hotspotsEnabled;
    }

    public void setHotspotsEnabled(boolean hotspotsEnabled) {
        this.hotspotsEnabled = hotspotsEnabled;
    }

    /**
     * Filled once during static initialization. toString reads these by fixed index, so the six
     * positions must stay aligned with the field each label precedes there.
     */
    private static final String[] toStringLabels = {decode(""),
            decode(""), decode(""),
            decode(""), decode(""),
            decode("")};

    // Labels are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the character position. Index 7 gives 7 % 5 = 2 and uses 43;
            // index 10 wraps to case 0 and uses 68.
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 101;
                    break;
            }
            // XOR is its own inverse, so applying the same key at the same position restores the
            // earlier character.
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern() returns the pooled instance, so equal decoded labels share one String object.
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        // Labels are read in the order 1, 3, 5, 4, 0, 2, not in array order. The two arrays go
        // through CollectionUtils.arrayToString instead of being concatenated directly.
        return toStringLabels[1] + samplingRateInMilliSeconds +
                        toStringLabels[3] + CollectionUtils.arrayToString(excludedPackages) +
                        toStringLabels[5] + CollectionUtils.arrayToString(includedPackages) +
                        toStringLabels[4] + minDurationForJDBCCallsInMilliSeconds +
                        toStringLabels[0] + rawSQL +
                        toStringLabels[2] + hotspotsEnabled +
                        "";
    }
}
