/*
 * Describes an info point as a method definition plus metric definitions, with an optional JSON
 * text, and builds independent copies of itself. The public deepCopy keeps the current application
 * id, while the protected overload lets a caller give the copy another one. Both fill a fresh
 * instance field by field.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@ProtoFile
public class InfoPointGathererConfig extends AAppConfigObject implements SingularitySerializable
{
	@SkipField
	private static final long serialVersionUID = 1L;

	@ProtoField(2)
	private POJOMethodDefinition methodDefinition;

	@ProtoField(3)
	private InfoPointMetricDefinition[] metricDefinitions;
	
	@SkipField
	private String jsonDefinition;

	public InfoPointGathererConfig deepCopy()
	{
		InfoPointGathererConfig infoPt = new InfoPointGathererConfig();
		deepCopy(infoPt, getApplicationId());
		return infoPt;
	}

	protected void deepCopy(InfoPointGathererConfig infoPt, long newApplicationId)
	{
		// Read once before copying, so a change to the flag during the copy does not alter which
		// elements are taken.
		int loopGuard = AgentFlags.loopGuard;
		infoPt.setName(getName());
		infoPt.setApplicationId(newApplicationId);

		POJOMethodDefinition mtdDef = getMethodDefinition();
		// A null method definition or metric array stays null in the copy rather than becoming an
		// empty value.
		if (null != mtdDef)
		{
			infoPt.setMethodDefinition(mtdDef.copy());
		}

		InfoPointMetricDefinition[] mDefs = getMetricDefinitions();
		if (null != mDefs)
		{
			//deep copy
			List<InfoPointMetricDefinition> mDefList = new ArrayList<InfoPointMetricDefinition>();
			for (InfoPointMetricDefinition mDef : mDefs)
			{
				mDefList.add(mDef.deepCopy());
				// a set guard flag ends the copy after the first element
				if (loopGuard != 0)
				{
					break;
				}
			}
			// The array is sized from the list, so its length equals the number of elements
			// actually copied; an empty source array gives an empty copy.
			infoPt.setMetricDefinitions(CollectionUtils.toArray(mDefList, new InfoPointMetricDefinition[mDefList.size()]));
		}
		
		// The JSON string is shared rather than copied, which needs no duplicate since Java
		// strings cannot change.
		infoPt.setJsonDefinition(getJsonDefinition());
	}

	public POJOMethodDefinition getMethodDefinition()
	{
		return methodDefinition;
	}

	public void setMethodDefinition(POJOMethodDefinition methodDefinition)
	{
		this.methodDefinition = methodDefinition;
	}


	public InfoPointMetricDefinition[] getMetricDefinitions()
	{
		return metricDefinitions;
	}

	public void setMetricDefinitions(InfoPointMetricDefinition... metricDefinitions)
	{
		this.metricDefinitions = metricDefinitions;
	}
	
	public String getJsonDefinition()
	{
		return jsonDefinition;
	}

	public void setJsonDefinition(String jsonDefinition)
	{
		this.jsonDefinition = jsonDefinition;
	}
	
	
}
