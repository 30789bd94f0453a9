/*
 * Fetches one URL with a single HTTP GET on its own thread, which setDownloadListener starts. The
 * body is streamed into the ".tmp" file, which is renamed to fileName only after the whole body is
 * read. Every listener call is posted to a main-looper handler, so calls arrive on the main thread
 * in the order they were posted. stop only raises a flag that the read loop checks between chunks.
 */
package com.zennora.reader.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into dir, through fileName + ".tmp" renamed when complete. Starts as soon
 * as its listener is set; stop() pauses it. threadNum is the number of parts (one is fetched).
 */
public class FileDownloader {
    private final String fileUrl;
    private final String fileName;
    private final File dir;
    /**
     * Bound to the main looper, so runnables posted from the download thread run on the main
     * thread one after another.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;

    public Long fileSize;
    /**
     * Volatile so that a value written by stop() on another thread is seen by the download
     * thread's loop.
     */
    public volatile boolean stopped;
    public volatile boolean failed;

    public FileDownloader(String fileUrl, String fileName, File dir, int threadNum, Context context) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.dir = dir;
    }

    public FileDownloader setDownloadListener(DownloadListener listener) {
        // The listener must be stored before the thread starts, because each posted runnable reads
        // this field.
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "download-" + fileName).start();
        return this;
    }

    public void stop() {
        stopped = true;
    }

    private void download() {
        post(new Runnable() {
            @Override
            public void run() {
                // onStart is posted before connecting, so a failed connection still yields onStart
                // followed by onError.
                listener.onStart();
            }
        });
        File tmp = new File(dir, fileName + ".tmp");
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            final int code = connection.getResponseCode();
            // Only 200 is accepted. For example, a 404 becomes an IOException with the message
            // "HTTP 404", which the catch reports as onError(-1, "HTTP 404").
            if (code != 200) {
                connection.disconnect();
                throw new java.io.IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the length is unknown or does not fit an int; the max
            // turns that into 0, the "unknown" total onProgress expects.
            final long total = Math.max(0, connection.getContentLength());
            fileSize = total;
            long current = 0;
            // FileOutputStream truncates the ".tmp" file, so every run starts again from byte 0,
            // including a run after a pause.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // The flag is checked after a read and before the write, so the chunk just
                    // read is dropped. Returning here closes both streams, keeps the ".tmp" file,
                    // and skips the rename and onSuccess.
                    if (stopped) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPause();
                            }
                        });
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    // Copied into a final local for the anonymous runnable. One progress post is
                    // made per chunk of up to 8192 bytes, so a 1 MB body read in full chunks posts
                    // 128 times.
                    final long done = current;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(done, total, System.currentTimeMillis());
                        }
                    });
                }
            }
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an exception to reach onError.
            if (!tmp.renameTo(new File(dir, fileName))) {
                throw new java.io.IOException("cannot rename " + tmp);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        } catch (final Exception e) {
            // Every failure, from a bad URL through an HTTP status or I/O error to a failed
            // rename, is reported with code -1 and the exception's message, which may be null.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(-1, e.getMessage());
                }
            });
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
