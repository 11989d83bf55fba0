/*
 * Uploads one image by multipart POST in an AsyncTask. upload runs in the background and returns a
 * two-element array. onPostExecute turns that array into a callback of success or fail. Each call
 * to start reads the file again and sends a new request.
 */
package com.utility;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.welvozo.api.cloud.ApiBase;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.ApiResult;
import com.welvozo.core.service.AccountService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Sends one image file as a multipart form (fields FormType and Image) to the upload address, with
 * the same Authorization header as the cloud calls. The reply is the cloud service's envelope;
 * the callback is called on the main thread.
 */
public class ImageUpload {
    private final String url;
    private final String formType;
    private final String imagePath;
    private final ApiCallback callback;

    public ImageUpload(String url, String formType, String imagePath, ApiCallback callback) {
        this.url = url;
        this.formType = formType;
        this.imagePath = imagePath;
        this.callback = callback;
    }

    public void start() {
        // Each call to start builds a new AsyncTask, because a task can be executed only once.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                return upload();
            }

            @Override
            protected void onPostExecute(Object[] result) {
                // Slot 0 holds the code, with 0 meaning success. Slot 1 holds either the reply or
                // the error text.
                if ((Integer) result[0] == 0)
                    callback.success(result[1]);
                else
                    callback.fail((Integer) result[0], (String) result[1]);
            }
        }.execute();
    }

    /**
     * Returns {0, reply} on success, else {error code, message}.
     */
    private Object[] upload() {
        HttpURLConnection connection = null;
        try {
            // A random UUID makes it very unlikely that the boundary text appears inside the image
            // bytes.
            String boundary = UUID.randomUUID().toString();
            File file = new File(imagePath);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty(ApiBase.AUTHORIZATION_HEADER, AccountService.buildBasicAuthHeader());
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Every part starts with "--" plus the boundary, then headers, then an empty line
            // (CRLF CRLF), then the content.
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"FormType\"\r\n\r\n" + formType + "\r\n");
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Image\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The whole file is read into memory before it is written, so large files need room
            // for their full size.
            out.write(readAll(new FileInputStream(file)));
            // The closing delimiter is the boundary with "--" on both sides. The server relies on
            // it to find the end of the form.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();

            // This call sends the request and waits for the status.
            int code = connection.getResponseCode();
            // A non-200 status gives -1 with text such as "External Error: HTTP 500", and the body
            // is not read.
            if (code != HttpURLConnection.HTTP_OK)
                return new Object[]{-1, "External Error: HTTP " + code};

            String body = new String(readAll(connection.getInputStream()), "UTF-8");
            ApiResult reply = new Gson().fromJson(body, ApiResult.class);
            // A successful envelope returns its response. Otherwise the server's own error code
            // and message are passed on.
            return reply.isSuccessful() ? new Object[]{0, reply.getResponse()} : new Object[]{reply.getErrorCode(), reply.getErrorMessage()};
        } catch (Exception e) {
            // A missing file, a network failure or an unparsable reply all end here with code -1.
            return new Object[]{-1, "External Error: " + e.getMessage()};
        } finally {
            // disconnect runs on every path, including the early return for a non-200 status.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then closes the stream the
     * caller passed in.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
            bytes.write(buffer, 0, read);
        in.close();
        return bytes.toByteArray();
    }
}
