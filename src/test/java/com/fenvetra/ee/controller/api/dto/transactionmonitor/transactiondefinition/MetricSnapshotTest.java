/*
 * Checks how MetricSnapshot is built from MetricData. The snapshot takes the metric id and the
 * first timeslice's MetricValue, sharing that value object. A null entry in the input array
 * becomes a snapshot with id -1, and data without timeslices gives value -1.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class MetricSnapshotTest {

    @Test
    void takesTheFirstTimesliceOfMetricData() {
        MetricValue first = new MetricValue(25, 3);
        MetricDataTimeslice slice = new MetricDataTimeslice();
        slice.setMetricValue(first);
        MetricData data = new MetricData();
        data.setMetricId(9);
        // Only the first timeslice is used; the second, empty one is ignored.
        data.setDataTimeslices(new MetricDataTimeslice[]{slice, new MetricDataTimeslice()});

        // The null entry still yields a snapshot, with metric id -1, rather than a null or an
        // exception.
        MetricSnapshot[] snapshots = MetricSnapshot.fromMetricDataArray(new MetricData[]{data, null});
        assertEquals(9, snapshots[0].getMetricId());
        // The value 25 is the first argument of MetricValue(25, 3). The snapshot keeps the same
        // MetricValue instance, not a copy.
        assertEquals(25f, snapshots[0].getValue());
        assertSame(first, snapshots[0].getMetricValue());
        assertEquals(-1L, snapshots[1].getMetricId());

        MetricData empty = new MetricData();
        empty.setMetricId(4);
        // Without any timeslices the value is -1.
        assertEquals(-1f, MetricSnapshot.fromMetricData(empty).getValue());
    }
}
