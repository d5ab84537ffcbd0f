/*
 * Integer constants from 2000 to 10000, headed by INT_MAX_VALUE, whose values never increase down
 * the list. Four _ALT names hold the same value as their base name, so code comparing values
 * cannot tell such a pair apart.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class StatusCodes
{
    public static final int INT_MAX_VALUE = Integer.MAX_VALUE;

    public static final int CODE_10000 = 10000;
    public static final int CODE_10000_ALT = 10000;
    public static final int CODE_9901 = 9901;
    public static final int CODE_9901_ALT = 9901;
    public static final int CODE_9900 = 9900;
    public static final int CODE_9800 = 9800;
    public static final int CODE_9700 = 9700;
    public static final int CODE_6003 = 6003;
    public static final int CODE_6002 = 6002;
    public static final int CODE_6001 = 6001;
    public static final int CODE_6001_ALT = 6001;
    public static final int CODE_6000 = 6000;
    public static final int CODE_5000 = 5000;
    public static final int CODE_5000_ALT = 5000;
    public static final int CODE_4000 = 4000;
    public static final int CODE_3000 = 3000;
    public static final int CODE_2000 = 2000;
}
