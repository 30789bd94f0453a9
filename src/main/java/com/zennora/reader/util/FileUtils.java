package com.zennora.reader.util;

/**
 * Formatting of counts for display.
 */
public class FileUtils {

    /** A count as shown to readers: below 10000 as it is, else in 万 with one decimal (12345 gives "1.2万"). */
    public static String formatNumber(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        long tenths = number / 1000;
        return tenths % 10 == 0 ? (tenths / 10) + "万" : (tenths / 10) + "." + (tenths % 10) + "万";
    }

    /** Deletes the file, or the folder with all it holds; nothing happens when it is not there. */
    public static void delete(java.io.File file) {
        if (file == null || !file.exists()) {
            return;
        }
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Deletes what the folder at this path holds, and the folder too unless keepDir. */
    public static void deleteFiles(String path, boolean keepDir) {
        java.io.File dir = new java.io.File(path);
        java.io.File[] children = dir.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                delete(child);
            }
        }
        if (!keepDir) {
            dir.delete();
        }
    }

    /** Makes the folder and the folders above it that are missing. */
    public static boolean mkdirs(java.io.File dir) {
        return dir.exists() || dir.mkdirs();
    }

    /** Saves the bitmap as a JPEG file; false when it cannot be written. */
    public static boolean saveBitmap(java.io.File file, android.graphics.Bitmap bitmap) {
        java.io.OutputStream output = null;
        try {
            output = new java.io.FileOutputStream(file);
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, output);
        } catch (java.io.IOException e) {
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (java.io.IOException e) {
                    // the bitmap is written or not; nothing more to do
                }
            }
        }
    }

    /** Copies the file; false when it could not be read or written. */
    public static boolean copyFile(java.io.File from, java.io.File to) {
        try (java.io.InputStream in = new java.io.FileInputStream(from);
             java.io.OutputStream out = new java.io.FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The bytes the file, or the folder with all it holds, takes; 0 when it is not there. */
    public static long getFileSize(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (java.io.File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    /** A size in bytes as shown to readers: "0B", "512B", "1.5KB", "2.0MB", "1.1GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f%s", value, units[unit]);
    }
}
