/*
 * Callback for a call with no result value: success(), or fail with a code and message.
 */
package com.welvozo.api.cloud;

public interface ApiAction {

    public void success();

    public void fail(int errorCode, String errorMessage);
}
