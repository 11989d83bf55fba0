/*
 * Runs on an AsyncTask. doInBackground reads the old apk and the patch fully into memory and
 * applies the bsdiff patch with jbsdiff into the new apk file. It returns that file, or null with
 * the exception text kept in error. onPostExecute, back on the main thread, passes the file to
 * onPatched or the text to onError.
 */
package com.welvozo.core.update;

import android.os.AsyncTask;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Applies a bsdiff patch to the old apk off the main thread and writes the new apk.
 */
public class PatchTask extends AsyncTask<Void, Void, File> {
    public interface Callback {
        void onError(String message);

        void onPatched(File file);
    }

    private final String newApkPath, oldApkPath, patchPath;
    private final boolean deletePatch;
    private final Callback callback;
    /**
     * Written on the worker thread and read in onPostExecute, which runs after doInBackground
     * returns.
     */
    private String error;

    PatchTask(String newApkPath, String oldApkPath, String patchPath, boolean deletePatch, Callback callback) {
        this.newApkPath = newApkPath;
        this.oldApkPath = oldApkPath;
        this.patchPath = patchPath;
        this.deletePatch = deletePatch;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Void... params) {
        try {
            File newApk = new File(newApkPath);
            OutputStream out = new FileOutputStream(newApk);
            Patch.patch(read(oldApkPath), read(patchPath), out);
            out.close();
            // The patch is deleted only after the new apk has been fully written and closed.
            if (deletePatch)
                new File(patchPath).delete();
            return newApk;
        } catch (Exception e) {
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null)
            callback.onError(error);
        else
            callback.onPatched(file);
    }

    private static byte[] read(String path) throws IOException {
        File file = new File(path);
        // The whole file goes into one array, so its length must fit in an int.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        // read may return fewer bytes than asked, so the loop repeats until the array is full or
        // the stream ends. A file that shrank after its length was read leaves zeros at the end.
        for (int done = 0, n; done < bytes.length && (n = in.read(bytes, done, bytes.length - done)) > 0; )
            done += n;
        in.close();
        return bytes;
    }
}
