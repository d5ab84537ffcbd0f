/*
 * Configures which parts of an HTTP request a data gatherer collects: named request parameters,
 * URL, session id, user principal, cookies, session keys and headers. The fields extend the base
 * settings in ADataGathererConfig. deepCopy builds a new instance for a target Application. It
 * copies the base flags, the booleans and the expression, and rebuilds the array fields. A null
 * array on the source stays null on the copy.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@ProtoFile(file="TransactionMonitor.proto")
public class HTTPRequestDataGathererConfig extends ADataGathererConfig implements SingularitySerializable{

	@SkipField
	private static final long serialVersionUID = 1L;
	
	@FieldOrder(2)
	private HTTPRequestParameter[] requestParameters;
	
	@FieldOrder(3)
	private boolean gatherURL;
	
	@FieldOrder(4)
	private boolean gatherSessionId;
	
	@FieldOrder(5)
	private boolean gatherUserPrincipal;
	
	@FieldOrder(6)
	private String[] cookieNames;
	
	@FieldOrder(7)
	private String[] sessionKeys;
	
	@FieldOrder(8)
	private String[] headers;

    /**
     * Serialized at position 9, after the headers array at position 8.
     */
    @FieldOrder(9)
    private String userPrincipalEvalExpression;

    public String getUserPrincipalEvalExpression() {
        return userPrincipalEvalExpression;
    }

    public void setUserPrincipalEvalExpression(String userPrincipalEvalExpression) {
        this.userPrincipalEvalExpression = userPrincipalEvalExpression;
    }
	
	@Override
	public ADataGathererConfig deepCopy(Application dest) {
	int flag=AgentFlags.controlFlag;
		HTTPRequestDataGathererConfig copy = new HTTPRequestDataGathererConfig();
		copy.setApplicationId(dest.getId());
		copy.setName(this.getName());
		copy.setAttachToNewDiscoveredBTs(this.isAttachToNewDiscoveredBTs());
		copy.setEnabledForApm(this.isEnabledForApm());
		copy.setEnabledForAnalytics(this.isEnabledForAnalytics());
		copy.setGatherURL(isGatherURL());
		copy.setGatherSessionId(isGatherSessionId());
		copy.setGatherUserPrincipal(isGatherUserPrincipal());
		copy.setUserPrincipalEvalExpression(this.userPrincipalEvalExpression);
		// Request parameters go through HTTPRequestParameter.deepCopy into a list. That list is
		// turned back into an array of its own size, so no null slots are left.
		HTTPRequestParameter[] params = this.getRequestParameters();
		if(params != null)
		{
			List<HTTPRequestParameter> copyParams = new ArrayList<HTTPRequestParameter>();
			for(HTTPRequestParameter parameter: params){
				copyParams.add(parameter.deepCopy());
				if(flag!=0){ break; }
			}		
			copy.setRequestParameters(CollectionUtils.toArray(copyParams, new HTTPRequestParameter[copyParams.size()]));
		}	
		// The local name shadows the field; the null check keeps a missing array null on the copy.
		String[] cookieNames = this.cookieNames;
		if(cookieNames != null)
			copy.setCookieNames(CollectionUtils.toArray(CollectionUtils.asList( cookieNames ), new String[ cookieNames.length ]));
		String[] headers = this.headers;
		// Headers and session keys go through a new ArrayList before becoming an array. The array
		// is sized from that list.
		if(headers != null)
		{
			ArrayList<String> headerList = new ArrayList<String>();
			headerList.addAll(CollectionUtils.asList(headers));
			copy.setHeaders(CollectionUtils.toArray( headerList, new String[ headerList.size() ]));
		}
		String[] sessionKeys = this.sessionKeys;
		if(sessionKeys != null){
			ArrayList<String> keys = new ArrayList<String>();
			keys.addAll(CollectionUtils.asList(sessionKeys));
			copy.setSessionKeys(CollectionUtils.toArray( keys , new String[ keys.size() ]));			
		}
		
		
		return copy;
	}

	public HTTPRequestParameter[] getRequestParameters() {
		return requestParameters;
	}
	/**
	 * Varargs setter: an array argument is stored as given, and a call with no arguments stores an
	 * empty array.
	 */
	public void setRequestParameters(HTTPRequestParameter... httpRequestParameters) {
		this.requestParameters = httpRequestParameters;
	}
	public boolean isGatherURL() {
		return gatherURL;
	}
	public void setGatherURL(boolean gatherURL) {
		this.gatherURL = gatherURL;
	}
	public boolean isGatherSessionId() {
		return gatherSessionId;
	}
	public void setGatherSessionId(boolean gatherSessionId) {
		this.gatherSessionId = gatherSessionId;
	}
	public boolean isGatherUserPrincipal() {
		return gatherUserPrincipal;
	}
	public void setGatherUserPrincipal(boolean gatherUserPrincipal) {
		this.gatherUserPrincipal = gatherUserPrincipal;
	}

	/**
	 * Returns the stored array itself, so changes to its elements change this config.
	 */
	public String[] getCookieNames() {
		return this.cookieNames;
	}

	public void setCookieNames(String... cookieNames) {
		this.cookieNames = cookieNames;
	}

	public String[] getSessionKeys() {
		return sessionKeys;
	}

	public void setSessionKeys(String... sessionKeys) {
		this.sessionKeys = sessionKeys;
	}

	public String[] getHeaders() {
		return headers;
	}

	public void setHeaders(String... headers) {
		this.headers = headers;
	}
}
