/*
 * Result of SmsCodec.parse: a success flag, the numeric request id, a type and the decoded params
 * map.
 */
package com.welvozo.sms;

import java.util.HashMap;

public class SmsResponse {
    private Boolean success;
    private Integer requestId;
    private String type;
    private HashMap<String, Object> params;

    public SmsResponse(HashMap<String, Object> params, String type, Integer requestId) {
        this.params = params;
        this.type = type;
        this.requestId = requestId;
        // Success starts out true only when no request id is given. parse builds the response with
        // all nulls and then sets success from the reply.
        this.success = this.requestId == null;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * Protected, so only code in this package, such as SmsCodec, or a subclass can set it.
     */
    protected void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public Boolean getSuccess() {
        return success;
    }
}
