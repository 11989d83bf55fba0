package com.welvozo.core.sync;

import com.welvozo.core.WelvozoApplication;

/**
 * Base of the syncs between a local table and the server: pull what is new remotely, then push
 * what is pending locally.
 */
public abstract class SyncTaskBase {

    /**
     * Static so the static helpers of the syncs can reach it; set again by every constructor.
     */
    protected static WelvozoApplication app = WelvozoApplication.getInstance();

    protected int pulledCount;
    protected int pushedCount;
    protected int totalToPush;

    protected SyncTaskBase() {
        app = WelvozoApplication.getInstance();
    }

    public void syncAll(SyncCallback handler) {
        pullRemote(handler);
        syncPending(handler);
    }

    public abstract void pullRemote(SyncCallback handler);

    public abstract void syncPending(SyncCallback handler);
}
