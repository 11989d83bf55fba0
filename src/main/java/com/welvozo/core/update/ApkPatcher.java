package com.welvozo.core.update;

import android.os.AsyncTask;

/**
 * Builds a new apk from the installed one and a downloaded patch.
 */
public class ApkPatcher {
    public void patch(String newApkPath, String oldApkPath, String patchPath, boolean deletePatch, PatchTask.Callback callback) {
        new PatchTask(newApkPath, oldApkPath, patchPath, deletePatch, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
