package com.welvozo.core.update;

/**
 * Outcome of an update check: a newer version found, its file downloaded, or a failure.
 */
public interface UpdateListener {
    /**
     * What the server offers for the newer version: the whole apk or a patch of the installed one.
     */
    enum Result {
        FullApk, Patch
    }

    void onFailed(DownloadResult.Failure failure, int responseCode, String description);

    void onNewVersion(Result result, int newVersionCode, String description);

    // filePath ends with a separator; fileName ends with "patch" for a delta.
    void onDownloaded(String filePath, String fileName);
}
