package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of check_update: the newest version the server holds and where to fetch it. A file name
 * ending in "patch" is a delta against the installed apk.
 */
public class CheckUpdateResult {
    public int VersionCode;
    public String Description;
    public String FileUrl;
}
