/*
 * Names a metric by name and numeric id and adds rollup kinds, hole handling and an optional alert
 * config id. Only name and id can be read back through this class. Equality is by identity.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

/**
 * Identifies a metric in the payload sent to the controller.
 */
public class RawMetricIdentifier
{
    private String name;
    private long id;
    private MetricTimeRollupType timeRollupType;
    private MetricClusterRollupType clusterRollupType;
    private MetricHoleHandlingType holeType;
    /**
     * Boxed Long so this id can be absent as null, unlike the primitive id, which reads 0 until
     * set.
     */
    private Long liteAlertConfigId;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setTimeRollupType(MetricTimeRollupType timeRollupType)
    {
        this.timeRollupType = timeRollupType;
    }

    public void setClusterRollupType(MetricClusterRollupType clusterRollupType)
    {
        this.clusterRollupType = clusterRollupType;
    }

    public void setHoleType(MetricHoleHandlingType holeType)
    {
        this.holeType = holeType;
    }

    public void setLiteAlertConfigId(Long liteAlertConfigId)
    {
        this.liteAlertConfigId = liteAlertConfigId;
    }
}
