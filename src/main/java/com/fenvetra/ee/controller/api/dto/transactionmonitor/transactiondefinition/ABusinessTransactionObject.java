/*
 * Abstract base for business-transaction config objects that carries one SLA and offers a factory
 * for a default SLA built from two threshold pairs.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.Threshold;

@ProtoFile("TransactionMonitor.proto")
public abstract class ABusinessTransactionObject extends AAppConfigObject {
	@SkipField
	private static final long serialVersionUID = 1L;

	@FieldOrder(2)
	private SLA sla;

	public SLA getSla() {
		return sla;
	}

	public void setSla(SLA sla) {
		this.sla = sla;
	}
	
	/**
	 * Builds a new SLA on every call, so callers can change it without touching other objects'
	 * defaults: average response time gets the pair (15000, 30000) and errors per minute gets (20,
	 * 100).
	 */
	public static SLA getDefaultSLA() {
		
		SLA slaObj = new SLA();
		Threshold avgResTimeThld = new Threshold(15000, 30000);
		slaObj.setAverageResponseTimeThreshold(avgResTimeThld);
		Threshold errThld =  new Threshold(20,100);
		slaObj.setErrorsPerMinuteThreshold(errThld);
		
		return slaObj;
	} 
}
