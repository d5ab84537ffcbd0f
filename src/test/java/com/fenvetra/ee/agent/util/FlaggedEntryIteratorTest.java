/*
 * Checks that FlaggedEntryIterator walks a five-slot Table and yields only the slots flagged in
 * used, in index order. Each entry folds into index*100+value, so slot 1 holding 10 gives 110 and
 * slot 4 holding 40 gives 440.
 */
package com.fenvetra.ee.agent.util;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FlaggedEntryIteratorTest
{
    @Test
    void visitsTheUsedSlotsInOrder()
    {
        Table table = new Table(5);
        table.used[1] = true;
        table.values[1] = 10;
        table.used[4] = true;
        table.values[4] = 40;

        List<Long> values = new ArrayList<Long>();
        FlaggedEntryIterator entries = new FlaggedEntryIterator(table, table);
        while (entries.hasNext())
        {
            Entry entry = entries.next();
            values.add(entry.index * 100L + entry.value);
        }
        assertEquals(Arrays.asList(110L, 440L), values);
    }
}
