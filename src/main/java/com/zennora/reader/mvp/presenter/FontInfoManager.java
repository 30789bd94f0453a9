/*
 * Keeps the reading-font list and downloads font files, telling listeners only through the
 * main-thread handler. loadFontList builds the list on a worker from the "read_font_list" config,
 * after the system font, and marks each other font done or not by whether its file exists.
 * download writes into a ".part" file beside the target, resuming from its length with an HTTP
 * Range request, and renames it to the target only when the body is fully read. pause leaves a
 * request in the pausing set that the fetch loop consumes after each chunk. The pausing set's
 * monitor guards both id sets.
 */
package com.zennora.reader.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReadFontNodeWraper;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.util.ConfigStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The reading fonts: the list the server offers (its "read_font_list" config, with the system
 * font first, id -1), and their downloads to the fonts folder, which can be paused and resumed
 * where they stopped. Listeners are told on the main thread.
 */
public class FontInfoManager {
    private static final FontInfoManager instance = new FontInfoManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnFontStateListener> listeners = new ArrayList<>();
    /**
     * Ids whose pause was asked for and not yet taken up by a running fetch; download clears an id
     * so a resume is not paused at once by a stale request.
     */
    private final Set<Long> pausing = new HashSet<>();
    /**
     * Ids a worker is fetching, so that a second download of the same font cannot write the same
     * part file.
     */
    private final Set<Long> running = new HashSet<>();

    private FontInfoManager() {
    }

    public static FontInfoManager getInstance() {
        return instance;
    }

    public void addListener(OnFontStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnFontStateListener listener) {
        listeners.remove(listener);
    }

    /** Reads the font list in the background; listeners get it through onFontListLoaded. */
    public void loadFontList() {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<FontInfoModel> fonts = new ArrayList<>();
                fonts.add(FontInfoModel.systemFont());
                // A missing config array leaves json null, so the list holds only the system font.
                String json = ConfigStore.getJSONArray("read_font_list") == null ? null
                        : ConfigStore.getJSONArray("read_font_list").toString();
                if (json != null) {
                    try {
                        FontInfoModel[] offered = new Gson().fromJson(json, FontInfoModel[].class);
                        if (offered != null) {
                            fonts.addAll(Arrays.asList(offered));
                        }
                    } catch (RuntimeException e) {
                        // a malformed list offers only the system font
                    }
                }
                for (FontInfoModel font : fonts) {
                    // The system font (id -1) has no file, so its status is left as systemFont
                    // made it.
                    if (font.getId() != -1) {
                        font.setDownload_status(new File(font.getTTFFilePath()).exists()
                                ? FontInfoModel.STATUS_DONE : FontInfoModel.STATUS_NONE);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Iterates over a copy, so a listener may remove itself during the
                        // callback.
                        for (OnFontStateListener listener : new ArrayList<>(listeners)) {
                            listener.onFontListLoaded(fonts);
                        }
                    }
                });
            }
        });
    }

    /** One list row per font, in the list's order. */
    public List<ReadFontNodeWraper> buildFontNodes(List<FontInfoModel> fonts) {
        List<ReadFontNodeWraper> nodes = new ArrayList<>();
        for (FontInfoModel font : fonts) {
            nodes.add(new ReadFontNodeWraper(font));
        }
        return nodes;
    }

    /** Downloads the font file, from where a paused download stopped. */
    public void download(final FontInfoModel font) {
        synchronized (pausing) {
            pausing.remove(font.getId());
            // add returns false when a worker still runs for this id; the pause request was just
            // cleared, so that worker goes on instead of stopping.
            if (!running.add(font.getId())) {
                // a worker still holds this font's part file; it goes on
                return;
            }
        }
        // The status is set before the worker starts, so listeners see downloading even while the
        // task waits in the pool.
        setStatus(font, FontInfoModel.STATUS_DOWNLOADING);
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(font.getTTFFilePath());
                File part = new File(target.getPath() + ".part");
                try {
                    fetch(font, part);
                    // fetch returns normally when paused, so the status tells a pause from a
                    // finished body; the part file is kept for the resume.
                    if (font.getDownload_status() == FontInfoModel.STATUS_PAUSED) {
                        return;
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot keep " + target);
                    }
                    setStatus(font, FontInfoModel.STATUS_DONE);
                } catch (IOException e) {
                    setStatus(font, FontInfoModel.STATUS_FAILED);
                } finally {
                    // Freed on every outcome (done, paused or failed), so a later download or
                    // resume of this font can start a worker.
                    synchronized (pausing) {
                        running.remove(font.getId());
                    }
                }
            }
        });
    }

    /** Pauses the font's download; resume goes on from there. */
    public void pause(FontInfoModel font) {
        synchronized (pausing) {
            pausing.add(font.getId());
        }
    }

    public void resume(FontInfoModel font) {
        download(font);
    }

    private void fetch(final FontInfoModel font, File part) throws IOException {
        File dir = part.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // The part file's length is the resume offset: with 300000 bytes stored, the request asks
        // for "bytes=300000-".
        long done = part.exists() ? part.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(font.getDownload_url()).openConnection();
        if (done > 0) {
            connection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http " + code);
            }
            // 206 means the server honoured the range, so bytes are appended; 200 sends the whole
            // file, so the part file is overwritten and the count restarts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            // getContentLength gives -1 when unknown, so it counts as 0; e.g. 300000 stored plus
            // 700000 remaining gives a total of 1000000.
            final long total = done + Math.max(0, connection.getContentLength());
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(part, append);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    done += read;
                    // A final copy per chunk, so each posted progress carries the count at that
                    // moment.
                    final long offset = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnFontStateListener listener : new ArrayList<>(listeners)) {
                                listener.onDownloadProgress(font, offset, total);
                            }
                        }
                    });
                    // Checked after every buffer of up to 8192 bytes, and remove consumes the
                    // request so it stops only this run.
                    synchronized (pausing) {
                        if (pausing.remove(font.getId())) {
                            setStatus(font, FontInfoModel.STATUS_PAUSED);
                            // Returning here still closes both streams and disconnects through the
                            // finally blocks.
                            return;
                        }
                    }
                }
            } finally {
                output.close();
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void setStatus(final FontInfoModel font, int status) {
        // Set on the calling thread before listeners are told, because the worker in download
        // reads it right after fetch.
        font.setDownload_status(status);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFontStateListener listener : new ArrayList<>(listeners)) {
                    listener.onDownloadStatusChanged(font);
                }
            }
        });
    }

    /** Told about the font list and the downloads, on the main thread. */
    public interface OnFontStateListener {
        void onDownloadProgress(FontInfoModel infoModel, long offset, long totalOffset);

        void onDownloadStatusChanged(FontInfoModel infoModel);

        void onFontListLoaded(List<FontInfoModel> fontInfo);
    }
}
