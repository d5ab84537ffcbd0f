/*
 * Checks that one PoolStatsCollector run reports the number, total and average size of the live
 * BufferPool instances, and a rate equal to that number divided by the collector's interval in
 * seconds.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.util.javaspecific.BufferPool;
import org.junit.jupiter.api.Test;

import java.lang.ref.Reference;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PoolStatsCollectorTest
{
    /**
     * Each pool has a fixed size, so the expected numbers are known in advance: pools of 4 and 6
     * give a count of 2, a total of 10 and an average of 5.
     */
    static class Pool extends BufferPool
    {
        private final int size;

        Pool(int size)
        {
            this.size = size;
        }

        public int size()
        {
            return size;
        }
    }

    @Test
    void reportsTheNumberTotalAndAverageSizeOfThePools()
    {
        Pool[] pools = { new Pool(4), new Pool(6) };
        PoolStatsCollector collector = new PoolStatsCollector();
        collector.run();
        assertEquals(2, collector.getLastSize());
        assertEquals(10, collector.getTotalSize());
        assertEquals(5, collector.getAverageSize());
        assertEquals(2.0 / PoolStatsCollector.intervalSeconds, collector.getRate());
        // Keeps the array, and so both pools, strongly reachable until the assertions have run.
        Reference.reachabilityFence(pools);
    }
}
