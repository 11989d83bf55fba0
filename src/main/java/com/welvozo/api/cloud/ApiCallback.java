/*
 * Same two-outcome shape, with a typed object on success and fail with a code and message.
 */
package com.welvozo.api.cloud;

public interface ApiCallback<T> {

    public void success(T object);

    public void fail(int errorCode, String errorMessage);
}
