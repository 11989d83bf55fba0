/*
 * Mutable holder for an outgoing API call that SmsCodec.serialize reads: the request id, path,
 * params, sequence and type.
 */
package com.welvozo.sms;

import java.util.HashMap;

public class SmsRequest {
    /**
     * A null id is sent as "0".
     */
    private String requestId;
    private String path;
    /**
     * Starts empty; a null or empty map sends no params field.
     */
    private HashMap<String, Object> params = new HashMap<>();
    private String sequence = "0";
    /**
     * The default "" must be replaced before serialize is called, because serialize reads its
     * first character.
     */
    private String type = "";

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getSequence() {
        return sequence;
    }
}
