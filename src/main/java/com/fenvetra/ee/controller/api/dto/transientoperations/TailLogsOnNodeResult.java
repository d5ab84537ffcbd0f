/*
 * Carries the outcome of a log-tail request for one node: the log file name, its lines as a string
 * array and an error message, each set and read through plain accessors. toString joins a fixed
 * prefix, built once when the class loads, with the file name and the rendered lines.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.ClassFlag;
import com.fenvetra.ee.util.collections.CollectionUtils;

@ClassFlag(enabled = true)
public class TailLogsOnNodeResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;
    private String logFileName;
    private String[] logData;
    private String errorMessage;

    public  String getLogFileName() {
        return logFileName;
    }

    public  void setLogFileName(final String logFileName) {
        this.logFileName = logFileName;
    }

    public  String[] getLogData() {
        return logData;
    }

    public  void setLogData(final String[] logData) {
        this.logData = logData;
    }

    public  String getErrorMessage() {
        return errorMessage;
    }

    public  void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // The error message is left out of this text. A null file name prints as "null" through
        // string concatenation.
        return strings + logFileName + CollectionUtils.arrayToString(getLogData()) + "";
    }
private static final String strings;
// XOR-decodes the text used by toString
static {
final char[] chars = "".toCharArray();
final int[] keys = {20, 29, 74, 48, 54};
// Each character is XORed with the key at its index modulo 5, so the five keys repeat along the
// text.
for (int i = 0; i < chars.length; i++) {
    chars[i] ^= keys[i % 5];
}
String decoded = new String(chars).intern();
strings = decoded;}
}
