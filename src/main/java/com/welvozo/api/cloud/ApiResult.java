package com.welvozo.api.cloud;

/**
 * The envelope of every reply of the cloud service, read by Gson: Success, ErrorCode, ErrorMessage
 * and the typed Response.
 */
public class ApiResult<T> {
    private boolean Success;
    private int ErrorCode;
    private String ErrorMessage;
    private T Response;

    /**
     * An envelope built on this side, for a reply that came by SMS (ApiFallback).
     */
    static <T> ApiResult<T> create(boolean success, int errorCode, String errorMessage, T response) {
        ApiResult<T> result = new ApiResult<>();
        result.Success = success;
        result.ErrorCode = errorCode;
        result.ErrorMessage = errorMessage;
        result.Response = response;
        return result;
    }

    public boolean isSuccessful() {
        return Success;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public T getResponse() {
        return Response;
    }
}
