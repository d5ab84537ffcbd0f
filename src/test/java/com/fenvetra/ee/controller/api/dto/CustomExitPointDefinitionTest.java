/*
 * Verifies that deepCopy fills a fresh CustomExitPointDefinition from a source. The name, type and
 * exit point identifiers are carried over. The instrumentation point is rebuilt as a new object
 * with an equal method definition and newly created custom metric definitions that keep their
 * metric ids. The application component id is left at 0 on the copy while the source keeps 42.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

class CustomExitPointDefinitionTest {

    @Test
    void deepCopyCopiesPointAndIdentifiersAndResetsTheCopysComponent() {
        InstrumentationPoint point = new InstrumentationPoint();
        point.setMethodDefinition(new POJOMethodDefinition(POJOMatchType.MATCHES_CLASS, "com.acme.Client", "send"));
        InfoPointMetricDefinition metric = new InfoPointMetricDefinition();
        metric.setMetricId(8);
        // A single metric is passed, and it is read back later as element 0 of an array.
        point.setCustomMetricDefinitions(metric);
        point.setDataGathererConfigurations(new MethodInvocationDataGathererConfig());

        CustomExitPointDefinition source = new CustomExitPointDefinition();
        source.setName("mq");
        source.setApplicationComponentId(42);
        source.setInstrumentationPoint(point);
        source.setExitPointIdentifiers(new MethodInvocationDataGathererConfig[]{new MethodInvocationDataGathererConfig()});
        source.setType("queue");

        CustomExitPointDefinition copy = new CustomExitPointDefinition();
        // deepCopy writes into the target it is given instead of returning a new object.
        source.deepCopy(copy);
        assertEquals(42, source.getApplicationComponentId());
        // Only the copy's component id is reset: the source still reports 42 while the copy
        // reports 0.
        assertEquals(0, copy.getApplicationComponentId());
        assertEquals("mq", copy.getName());
        assertEquals("queue", copy.getType());
        // The instrumentation point is a new object, but its method definition compares equal to
        // the source's.
        assertNotSame(point, copy.getInstrumentationPoint());
        assertEquals(point.getMethodDefinition(), copy.getInstrumentationPoint().getMethodDefinition());
        // The metric definition is a new instance that still carries metric id 8.
        assertNotSame(metric, copy.getInstrumentationPoint().getCustomMetricDefinitions()[0]);
        assertEquals(8, copy.getInstrumentationPoint().getCustomMetricDefinitions()[0].getMetricId());
        assertEquals(1, copy.getExitPointIdentifiers().length);
    }
}
