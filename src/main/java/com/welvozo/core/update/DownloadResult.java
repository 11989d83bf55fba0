package com.welvozo.core.update;

/**
 * Why an update could not be fetched.
 */
public class DownloadResult {
    public enum Failure {
        // The version check itself failed
        Server,
        // The file request answered with an HTTP error
        Http,
        // The connection or the local file failed
        Network
    }
}
