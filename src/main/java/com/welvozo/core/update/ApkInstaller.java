package com.welvozo.core.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded apk to the system's package installer.
 */
public class ApkInstaller {
    private final Context context;

    public ApkInstaller(Context context) {
        this.context = context;
    }

    public void install(Uri apk) {
        // A file:// uri may not leave the app; the installer reads it through the app's file provider.
        Uri content = FileProvider.getUriForFile(context, context.getPackageName() + ".images", new File(apk.getPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(content, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
