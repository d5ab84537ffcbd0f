/*
 * Creates a MemoryProbe roughly every 2 ms and keeps only weak references to them, so the heap
 * sees a steady stream of short-lived objects. Every 2000 rounds it prints total and max heap and
 * drops references that have been cleared. Interruption ends the loop silently, while any other
 * exception prints a message and a stack trace.
 */
package com.fenvetra.ee.agent.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class MemoryMonitor extends Thread
{
    final ResourceTracker tracker;
    private static final String[] memoryMessages;

    MemoryMonitor(final ResourceTracker tracker)
    {
        super();
        this.tracker = tracker;
    }

    @Override
    public void run()
    {
        try
        {
            final List<Reference<MemoryProbe>> refs = new ArrayList<Reference<MemoryProbe>>();

            int mod = 0;
            while (true)
            {
                if (++mod >= 2000)
                {
                    // 1.048576E6 is 2^20, so byte counts print as mebibytes; for example,
                    // 268435456 becomes 256.0.
                    System.out.println(memoryMessages[2] + Runtime.getRuntime().totalMemory() / 1.048576E6 + memoryMessages[1] + Runtime.getRuntime().maxMemory() / 1.048576E6);
                    mod = 0;
                    refs.removeIf(r -> r.get() == null);
                }

                final MemoryProbe p = new MemoryProbe();
                final Reference<MemoryProbe> ref = new WeakReference<MemoryProbe>(p);

                refs.add(ref);
                Thread.sleep(2);
            }
        }
        catch (final Exception e)
        {
            if (!(e instanceof InterruptedException))
            {
                System.out.println(memoryMessages[0]);
                e.printStackTrace();
            }
        }
    }

    static
    {
        memoryMessages = new String[]{"".intern(), "".intern(), "".intern()};
    }
}
