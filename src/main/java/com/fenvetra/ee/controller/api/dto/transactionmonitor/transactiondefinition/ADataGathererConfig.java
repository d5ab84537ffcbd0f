/*
 * Abstract base for data-gatherer configuration holding three boolean switches: attaching to newly
 * discovered BTs, enablement for APM and enablement for analytics. Each switch is false until set,
 * because Java boolean fields default to false. Subclasses must supply deepCopy, which takes an
 * Application and returns a new configuration.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.SkipField;

@ProtoFile("TransactionMonitor.proto")
public abstract class ADataGathererConfig extends AAppConfigObject implements
		SingularitySerializable {
	@SkipField
	private static final long serialVersionUID = 1L;

	@FieldOrder(2)
	private boolean attachToNewDiscoveredBTs;

	@FieldOrder(3)
	private boolean enabledForApm;

	@FieldOrder(4)
	private boolean enabledForAnalytics;

	/**
	 * The base class gives no implementation, so each subclass must carry the three flags above
	 * into its copy itself, along with its own fields, and decide how the copy relates to the
	 * given Application.
	 */
	public abstract ADataGathererConfig deepCopy(Application app);

	public boolean isAttachToNewDiscoveredBTs() {
		return attachToNewDiscoveredBTs;
	}

	public void setAttachToNewDiscoveredBTs(boolean attachToNewDiscoveredBTs) {
		this.attachToNewDiscoveredBTs = attachToNewDiscoveredBTs;
	}

	public boolean isEnabledForApm() {
		return enabledForApm;
	}

	public void setEnabledForApm(boolean enabledForApm) {
		this.enabledForApm = enabledForApm;
	}

	public boolean isEnabledForAnalytics() {
		return enabledForAnalytics;
	}

	public void setEnabledForAnalytics(boolean enabledForAnalytics) {
		this.enabledForAnalytics = enabledForAnalytics;
	}
}
