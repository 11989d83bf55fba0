// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services common).
package com.google.android.gms.common;

public final class ConnectionResult {
    /**
     * Used only by toString; getErrorCode is absent here.
     */
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
