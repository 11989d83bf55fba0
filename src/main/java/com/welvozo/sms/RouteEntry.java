/*
 * Holds a route prefix and a short path code; SmsCodes fills one for each path.
 */
package com.welvozo.sms;

public class RouteEntry {
    private String prefix;
    private String code;

    public RouteEntry(String prefix, String code) {
        this.prefix = prefix;
        this.code = code;
    }
}
