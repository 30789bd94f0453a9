package com.zennora.reader.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the address of a file the app was given into a path it can read.
 */
public class UriUtils {

    /**
     * A plain path or a file:// address gives its path; a content:// address is copied into the
     * app's cache (keeping its last path segment as the name) and gives the copy's path. Null when
     * it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String name = uri.getLastPathSegment() == null ? "book.txt" : new File(uri.getLastPathSegment()).getName();
        File copy = new File(new File(context.getCacheDir(), "local_books"), name);
        File dir = copy.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            OutputStream output;
            try {
                output = new FileOutputStream(copy);
            } catch (IOException | SecurityException e) {
                input.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
                input.close();
            }
            return copy.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
