// Stand-in for ExoPlayer r2.x's Util: the SDK level, the user agent, and reading a DataSource.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {}

    /** "applicationName/versionName (Linux;Android release) ExoPlayerLib/2.x". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/2.x";
    }

    /** Reads an open DataSource to its end, or until maxLength bytes. */
    public static byte[] toByteArray(DataSource dataSource, int maxLength) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while (out.size() < maxLength
                && (read = dataSource.read(buffer, 0, Math.min(buffer.length, maxLength - out.size()))) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
