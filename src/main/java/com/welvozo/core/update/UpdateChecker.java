/*
 * check sends the installed versionCode to the server. If the reply has a higher VersionCode, it
 * tells the listener what kind of file is offered, then downloads that file on a background task
 * into the update folder under the app's files directory. The download's outcome arrives on the
 * main thread: onDownloaded with the folder path and file name, onFailed with Http and the status
 * code, or onFailed with Network and -1. A failed version check reports Server with the server's
 * error code.
 */
package com.welvozo.core.update;

import android.content.Context;
import android.os.AsyncTask;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.CheckUpdateResult;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.service.AccountService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for a newer version and downloads its apk or patch into the app's update folder.
 */
public class UpdateChecker {
    private final UpdateListener listener;
    private final Context context;

    public UpdateChecker(UpdateListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void check() {
        AccountService.checkVersionUpdate(WelvozoApplication.getInstance().getDeviceInfo().versionCode, new ApiCallback<CheckUpdateResult>() {
            @Override
            public void success(CheckUpdateResult result) {
                // Nothing to do while the installed version is the newest
                if (result == null || result.VersionCode <= WelvozoApplication.getInstance().getDeviceInfo().versionCode)
                    return;
                // The name is the text after the last slash, so a url ending in /v12.patch gives
                // v12.patch and counts as a patch. A url with no slash gives the whole url, since
                // lastIndexOf returns -1.
                String fileName = result.FileUrl.substring(result.FileUrl.lastIndexOf('/') + 1);
                // Called before the download starts, so the listener hears of the new version even
                // when the download later fails.
                listener.onNewVersion(fileName.endsWith("patch") ? UpdateListener.Result.Patch : UpdateListener.Result.FullApk,
                        result.VersionCode, result.Description);
                download(result.FileUrl, fileName);
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                listener.onFailed(DownloadResult.Failure.Server, errorCode, errorMessage);
            }
        });
    }

    private void download(final String url, final String fileName) {
        final File folder = new File(context.getFilesDir(), "update");
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 is returned unchanged, and onPostExecute reports
                    // it as Http.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK)
                        return code;
                    // mkdirs leaves an existing folder as it is. FileOutputStream then overwrites
                    // any earlier file with the same name.
                    folder.mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(new File(folder, fileName));
                    byte[] buffer = new byte[8192];
                    // Copies up to 8192 bytes per read until read returns -1 at the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    return code;
                } catch (IOException e) {
                    // -1 is not an HTTP status, so onPostExecute can tell an I/O failure apart and
                    // report it as Network.
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code == HttpURLConnection.HTTP_OK)
                    listener.onDownloaded(folder.getAbsolutePath() + File.separator, fileName);
                else
                    listener.onFailed(code == -1 ? DownloadResult.Failure.Network : DownloadResult.Failure.Http, code, url);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
