package com.welvozo.core.sync;

/**
 * Progress of a sync between the local database and the server. Every method does nothing by
 * default, so a caller overrides only what it needs.
 */
public abstract class SyncCallback {

    public void onStart() {
    }

    /**
     * count rows were stored (inserted or updated) by one step of the sync.
     */
    public void onSuccess(int count) {
    }

    public void onError(int code, String message) {
    }

    /**
     * The sync has ended; count is the number of rows its last step stored.
     */
    public void onComplete(int count) {
    }
}
