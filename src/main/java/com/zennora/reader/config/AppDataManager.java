package com.zennora.reader.config;

import android.text.TextUtils;

/**
 * Answers about the app's stored account data.
 */
public class AppDataManager {

    /**
     * True when this device is signed in (an auth answer with a token has been saved).
     */
    public static boolean hasAccount() {
        return User.get().hasAccount();
    }

    /**
     * True when this install has registered with the server on an earlier launch, i.e. a device
     * id is already stored.
     */
    public static boolean hasLaunchedBefore() {
        return !TextUtils.isEmpty(User.get().getDeviceId());
    }

    /** Path of a file of this name in the app's folder of files. */
    public static String getFilePath(String name) {
        return new java.io.File(getDirPath("files"), name).getAbsolutePath();
    }

    /** Path of the app's folder of this name (made when missing), on external storage when there is one. */
    public static String getDirPath(String name) {
        java.io.File base = com.zennora.reader.application.WKRApplication.get().getExternalFilesDir(null);
        if (base == null) {
            base = com.zennora.reader.application.WKRApplication.get().getFilesDir();
        }
        java.io.File dir = new java.io.File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The folder downloaded files go to, ending with a separator. */
    public static String getDownloadDir() {
        return getDirPath("download") + java.io.File.separator;
    }

    /** True when the app's work folder can be made and written. */
    public static boolean isWorkDirAvailable() {
        return new java.io.File(getDirPath("WKRcache")).canWrite();
    }

    public static String getBookCacheDir() {
        return getDirPath("WKRcache/book");
    }

    public static String getAppDir() {
        return getDirPath("");
    }

    public static String getCoverCacheDir() {
        return getDirPath("WKRcache/cover");
    }

    /** Clears all the app's stored data (preferences and files); it initialises afresh on its next start. */
    public static void resetApp() {
        com.zennora.reader.application.WKRApplication app = com.zennora.reader.application.WKRApplication.get();
        for (java.io.File dir : new java.io.File[] {new java.io.File(app.getApplicationInfo().dataDir, "shared_prefs"), app.getFilesDir(), app.getExternalFilesDir(null)}) {
            com.zennora.reader.util.FileUtils.delete(dir);
        }
    }

    /** The folder the ads' pictures are kept in. */
    public static String getAdCacheDir() {
        return getDirPath("WKRcache/ad");
    }

    /** The folder of files kept only while in use. */
    public static String getTempCachePath() {
        return getDirPath("WKRcache/temp");
    }

    /** The folder of downloaded files kept for pages (pictures, fonts). */
    public static String getFileCachePath() {
        return getDirPath("WKRcache/file");
    }
}
