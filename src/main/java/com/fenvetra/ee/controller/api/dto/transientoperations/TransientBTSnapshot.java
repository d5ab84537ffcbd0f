/*
 * Captures one request snapshot of a transient business transaction on a node. It records the
 * transaction name and id, the node id, and request data such as the URL, host, servlet path,
 * cookies, parameters and headers. It also holds an XML or JSON payload, an operation id, a
 * session id and a timestamp. Every field is a plain property with a getter and a setter, with no
 * validation and no derived values.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

/**
 * Transient BT Snapshot info
 */
public class TransientBTSnapshot implements ITransientOperationResult {

    /**
     * This class does not override toString, unlike the other results in this package, so it falls
     * back to Object.toString.
     */
    private static final long serialVersionUID = 1L;

    private String btName;
    /**
     * The ids and the timestamp are primitives that read as 0 until they are set.
     */
    private long btID;
    private long nodeID;

    /**
     * Cookies, parameters and headers are typed as Object, so callers decide their concrete shape
     * and must cast them when reading them back.
     */
    private Object cookies;
    private Object httpParams;
    private Object httpHeaders;

    private String url;
    private String host;
    private String servletPath;

    private String xmlPayload;
    /**
     * The two payload fields are independent, and nothing here enforces that only one of them is
     * filled.
     */
    private String jsonPayload;

    private String opID;
    private String sessionID;
    private long timestamp;

    /**
     * Constructor
     */
    public TransientBTSnapshot() {
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(final String btName) {
        this.btName = btName;
    }

    public long getBtID() {
        return btID;
    }

    public void setBtID(final long btID) {
        this.btID = btID;
    }

    public long getNodeID() {
        return nodeID;
    }

    public void setNodeID(final long nodeID) {
        this.nodeID = nodeID;
    }

    public Object getCookies() {
        return cookies;
    }

    public void setCookies(final Object cookies) {
        this.cookies = cookies;
    }

    public Object getHttpParams() {
        return httpParams;
    }

    public void setHttpParams(final Object httpParams) {
        this.httpParams = httpParams;
    }

    public Object getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(final Object httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }

    public String getXmlPayload() {
        return xmlPayload;
    }

    public void setXmlPayload(final String xmlPayload) {
        this.xmlPayload = xmlPayload;
    }

    public String getJsonPayload() {
        return jsonPayload;
    }

    public void setJsonPayload(final String jsonPayload) {
        this.jsonPayload = jsonPayload;
    }

    public String getOpID() {
        return opID;
    }

    public void setOpID(final String opID) {
        this.opID = opID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(final String sessionID) {
        this.sessionID = sessionID;
    }
}
