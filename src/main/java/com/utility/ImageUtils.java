/*
 * Bitmap helpers. Converts bitmaps to and from Base64 JPEG, shrinks a picture file to a maximum
 * size for encoding or writing to the cache folder, and downloads a picture on a worker thread.
 * loadScaled is the shared step behind encodeToBase64 and resizeImage. It first decodes by powers
 * of two, then scales exactly.
 */
package com.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.core.WelvozoApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap I/O: Base64 in and out, scaling a picture file, and loading a picture from a URL.
 */
public class ImageUtils {

    /**
     * The output is always JPEG, so transparency is lost. NO_WRAP gives a single line without line
     * breaks.
     */
    public static String toBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null for an empty or undecodable value.
     */
    public static Bitmap fromBase64(String base64) {
        try {
            // DEFAULT also accepts text with line breaks. Malformed Base64 throws and is caught.
            // Valid Base64 that is not a picture makes decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The file scaled to fit in maxWidth x maxHeight, as JPEG of the given quality in Base64; "" if
     * the file is no picture.
     */
    public static String encodeToBase64(String path, int quality, int maxWidth, int maxHeight) {
        Bitmap bitmap = loadScaled(path, maxWidth, maxHeight);
        return bitmap == null ? "" : toBase64(bitmap, quality);
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the scaled JPEG to the cache folder and returns its path; "" if the file is no picture.
     */
    public static String resizeImage(String path, int quality, int maxWidth, int maxHeight) {
        Bitmap bitmap = loadScaled(path, maxWidth, maxHeight);
        if (bitmap == null)
            return "";
        // The output name is "resized_" plus the source file name. A second file with the same
        // name replaces the earlier output.
        File out = new File(WelvozoApplication.getInstance().getCacheDir(), "resized_" + new File(path).getName());
        try {
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.close();
            return out.getPath();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Downloads on a worker thread and answers on the main thread with the Bitmap.
     */
    public static void loadFromUrl(final String url, final IBasicResult callback) {
        // The handler is bound to the main looper, not the caller's, so loadFromUrl may be called
        // from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into "null", so a non-null
                    // message always marks a failure.
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If decodeStream returns null without throwing, succeed is still called,
                        // with null.
                        if (message != null)
                            callback.fail(-1, message);
                        else
                            callback.succeed(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes with a power-of-two sample size, then rescales so the result fits inside maxWidth by
     * maxHeight. Null means the file is not a picture.
     */
    private static Bitmap loadScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass reads only the width and height, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while both halved sides still reach the maximum. For 4000x3000
        // with a 1000x1000 box, it goes from 1 to 2 and stops, because 3000/4 = 750 is under 1000.
        // The decode then comes out near 2000x1500.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight)
            options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        // Continuing the example, the scale is min(1000/2000, 1000/1500) = 0.5, which gives
        // 1000x750.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        // A bitmap that already fits is returned unchanged, so pictures are never enlarged.
        if (scale >= 1f)
            return bitmap;
        // max(1, ...) keeps a very thin picture from getting a zero side.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
