/*
 * Describes an instrumentation point: a method definition, custom metric definitions, data
 * gatherer configurations and the business transactions it applies to, either all or those listed
 * by id. copy builds a new instance by copying the method definition and deep-copying each metric
 * and gatherer element into fresh arrays. Both loops run under the same guard flag, which can cut
 * each of them short.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@ProtoFile
public class InstrumentationPoint extends APersistentObject implements SingularitySerializable
{
	@SkipField
	private static final long serialVersionUID = 1L;

	@ProtoField(2)
	private POJOMethodDefinition methodDefinition;

	@ProtoField(3)
	private InfoPointMetricDefinition[] customMetricDefinitions;

	@ProtoField(4)
	private MethodInvocationDataGathererConfig[] dataGathererConfigurations;

	@ProtoField(5)
	private boolean applyForAllTransactions;
	
	@ProtoField(6)
	private long[] businessTransactionIds;

	@Override
	public InstrumentationPoint copy()
	{
		// Read once and used by both loops below, so either both loops are cut short or neither
		// is.
		int loopGuard = AgentFlags.loopGuard;
		InstrumentationPoint ip = new InstrumentationPoint();
		// methodDefinition, customMetricDefinitions and dataGathererConfigurations must all be
		// non-null here, since none is checked and a null throws NullPointerException.
		ip.setMethodDefinition(methodDefinition.copy());
		List<InfoPointMetricDefinition> metrics = new ArrayList<InfoPointMetricDefinition>();
		for (InfoPointMetricDefinition metric : customMetricDefinitions)
		{
			metrics.add(metric.deepCopy());
			// a set guard flag ends the copy after the first element
			if (loopGuard != 0)
			{
				break;
			}
		}
		// The array is sized from the list, so with the flag set it holds at most one element, and
		// an empty source gives an empty array.
		ip.setCustomMetricDefinitions(CollectionUtils.toArray(metrics, new InfoPointMetricDefinition[metrics.size()]));
		List<MethodInvocationDataGathererConfig> dataGatherers = new ArrayList<MethodInvocationDataGathererConfig>();
		for (MethodInvocationDataGathererConfig dataGatherer : dataGathererConfigurations)
		{
			dataGatherers.add(dataGatherer.deepCopy());
			// Same guard as the metric loop: when set, only the first gatherer config is copied.
			if (loopGuard != 0)
			{
				break;
			}
		}
		ip.setDataGathererConfigurations(CollectionUtils.toArray(dataGatherers, new MethodInvocationDataGathererConfig[dataGatherers.size()]));
		ip.setApplyForAllTransactions(applyForAllTransactions);
		// The id array is passed by reference, so copy and original share it and an element change
		// in one shows in the other.
		ip.setBusinessTransactionIds(businessTransactionIds);
		return ip;
	}
	
	public boolean isApplyForAllTransactions()
	{
		return applyForAllTransactions;
	}

	public void setApplyForAllTransactions(boolean applyForAllTransactions)
	{
		this.applyForAllTransactions = applyForAllTransactions;
	}
	
	public long[] getBusinessTransactionIds()
	{
		return businessTransactionIds;
	}

	public void setBusinessTransactionIds(long[] businessTransactionIds)
	{
		this.businessTransactionIds = businessTransactionIds;
	}

	public MethodInvocationDataGathererConfig[] getDataGathererConfigurations()
	{
		return dataGathererConfigurations;
	}

	public void setDataGathererConfigurations(MethodInvocationDataGathererConfig... dataGathererConfig)
	{
		this.dataGathererConfigurations = dataGathererConfig;
	}

	public InfoPointMetricDefinition[] getCustomMetricDefinitions()
	{
		return customMetricDefinitions;
	}

	public void setCustomMetricDefinitions(InfoPointMetricDefinition... customMetricDefinitions)
	{
		this.customMetricDefinitions = customMetricDefinitions;
	}

	public POJOMethodDefinition getMethodDefinition()
	{
		return methodDefinition;
	}

	public void setMethodDefinition(POJOMethodDefinition methodDefinition)
	{
		this.methodDefinition = methodDefinition;
	}
	
}
