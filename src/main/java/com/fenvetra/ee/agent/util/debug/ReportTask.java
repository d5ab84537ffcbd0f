/*
 * Scheduled task that runs MethodTimerManager.logReport and logs any Throwable through the
 * manager's logger, so a failed report is recorded instead of propagating out of run.
 */
package com.fenvetra.ee.agent.util.debug;

import com.fenvetra.ee.util.javaspecific.ScheduledTask;

class ReportTask implements ScheduledTask
{
    private static final String errorMessage = xorToString("".toCharArray());

    public void run()
    {
        try
        {
            MethodTimerManager.logReport();
        }
        catch (Throwable e)
        {
            MethodTimerManager.getLogger().error(errorMessage, e);
        }
    }

    /**
     * XORs each char in place with one of five keys picked by index modulo 5 and returns the
     * interned result; an empty array gives an empty string.
     */
    private static String xorToString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch(i % 5)
            {
                case 0:
                    chars[i] = (char) (chars[i] ^ 118);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 46);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 70);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 95);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 83);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
