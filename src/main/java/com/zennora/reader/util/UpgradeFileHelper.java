package com.zennora.reader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.event.InstallUpdateEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The downloaded upgrade apks: where the apk of a download url is kept, whether a complete apk of
 * a version is there, and installing it. Apks live in the app's external files folder
 * "upgrade", named by the md5 of their url, and are handed to the installer through the
 * FileProvider authority "<package>.upgrade.fileprovider".
 */
public class UpgradeFileHelper {
    private static final UpgradeFileHelper INSTANCE = new UpgradeFileHelper();

    /** Apks that passed isApkDownloaded, by the version they were checked for. */
    private final Map<Integer, File> checkedApks = new HashMap<>();

    public static UpgradeFileHelper get() {
        return INSTANCE;
    }

    /** Folder (under the app's external files) the apks are downloaded to. */
    public static final String FOLDER = "upgrade";

    /** Name of the file the apk of url is downloaded to. */
    public String getApkFileName(String url) {
        return Md5Util.md5(url) + ".apk";
    }

    /**
     * True when the apk of url is on disk, its md5 matches (when one is given) and it holds at
     * least the given version code.
     */
    public synchronized boolean isApkDownloaded(String url, String md5, int version) {
        Context context = WKRApplication.getInstance();
        File dir = context.getExternalFilesDir(FOLDER);
        if (dir == null || StringUtil.isEmpty(url)) {
            return false;
        }
        File apk = new File(dir, getApkFileName(url));
        if (!apk.isFile()) {
            return false;
        }
        if (!StringUtil.isEmpty(md5) && !md5.toLowerCase(Locale.US).equals(fileMd5(apk))) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null || info.versionCode < version) {
            return false;
        }
        checkedApks.put(version, apk);
        return true;
    }

    /**
     * Opens the system installer on the apk checked for version, and posts InstallUpdateEvent so
     * pages that must not stay open during the install close.
     */
    public synchronized void install(int version) {
        File apk = checkedApks.get(version);
        if (apk == null || !apk.isFile()) {
            return;
        }
        Context context = WKRApplication.getInstance();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.fileprovider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        EventBus.getDefault().post(new InstallUpdateEvent());
    }

    private static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
