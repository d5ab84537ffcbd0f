/*
 * Exercises SnapshotExitCall bookkeeping. Call times accumulate with a running max and min, and
 * hotspot indices and times go into a growable array. Properties can be searched by name and
 * value. The copy constructor duplicates the arrays and keeps the timestamp and nanosecond time,
 * and a custom exit point id is exposed through getExitPointCall.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SnapshotExitCallTest {

    @Test
    void recordsTimesHotspotsAndProperties() {
        SnapshotExitCall call = new SnapshotExitCall();
        // The times accumulate: 40 + 10 + 25 = 75, with a max of 40 and a min of 10 tracked across
        // the calls.
        call.addTimeTaken(40);
        call.addTimeTaken(10);
        call.addTimeTaken(25);
        assertEquals(75, call.getTimeTakenInMillis());
        assertEquals(40, call.getMaxTimeTakenInMs());
        assertEquals(10, call.getMinTimeTakenInMs());

        for (short i = 0; i < 7; i++) {
            // Hotspot i is recorded with time i * 10, so slot 6 holds 60.
            call.addHotspotIndex(i, i * 10, null);
        }
        assertEquals(7, call.getNextHotspotIndex());
        // After 7 entries the next index is 7 and the array capacity is 10. The unused slot 7
        // reads -1 for its time.
        assertEquals(10, call.getHotspotIndices().length);
        assertEquals(6, call.getHotspotIndices()[6]);
        assertEquals(60, call.getHotspotIndicesTimeTaken()[6]);
        assertEquals(-1, call.getHotspotIndicesTimeTaken()[7]);

        NameValuePair pair = new NameValuePair();
        pair.setName("db");
        pair.setValue("orders");
        call.setProperties(new NameValuePair[]{pair});
        assertTrue(call.containsProperty("db", "orders"));
        // Both name and value must match, so the same name with another value is not found.
        assertFalse(call.containsProperty("db", "users"));

        SnapshotExitCall copy = new SnapshotExitCall(call);
        // The copy owns a separate hotspot array with the same contents.
        assertNotSame(call.getHotspotIndices(), copy.getHotspotIndices());
        assertEquals(5, copy.getHotspotIndices()[5]);

        call.setCustomExitPointId(12);
        // The custom exit point id 12 is readable as the long value of the exit point call.
        assertEquals(12, call.getExitPointCall().getLongValue());
    }

    @Test
    void copyKeepsTimestampAndNanos() {
        SnapshotExitCall call = new SnapshotExitCall();
        call.setTimestamp(1234L);
        call.setTimeTakenInNanos(5);
        SnapshotExitCall copy = new SnapshotExitCall(call);
        assertEquals(1234L, copy.getTimestamp());
        assertEquals(5, copy.getTimeTakenInNanos());
    }
}
