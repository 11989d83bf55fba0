/*
 * Typed result callback: success gets the value, failure gets a code and message.
 */
package com.welvozo.api.cloud;

public interface ApiBaseCallback<T> {
    public void success(T result);

    public void failure(int errorCode, String errorMessage);
}
