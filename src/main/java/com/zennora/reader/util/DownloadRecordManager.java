/*
 * Keeps a single shared table of download task infos keyed by task id, guarded by synchronized
 * methods so threads see one consistent table.
 */
package com.zennora.reader.util;

import com.zennora.reader.download.DownLoadTaskInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every download started through DownLoadNotificationTask, by task id, until the user removes it. */
public class DownloadRecordManager {
    private static final DownloadRecordManager instance = new DownloadRecordManager();
    private final Map<Long, DownLoadTaskInfo> records = new LinkedHashMap<>();

    public static DownloadRecordManager getInstance() {
        return instance;
    }

    public synchronized void add(DownLoadTaskInfo info) {
        // Widened to long to match the keys get and remove look up; a repeated id replaces the
        // info but keeps its first place.
        records.put((long) info.id, info);
    }

    public synchronized DownLoadTaskInfo get(long id) {
        return records.get(id);
    }

    public synchronized void remove(long id) {
        records.remove(id);
    }

    public synchronized List<DownLoadTaskInfo> getAll() {
        return new ArrayList<>(records.values());
    }
}
