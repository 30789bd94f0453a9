package com.zennora.reader.stat;

import com.zennora.reader.application.NamedThreadFactory;
import com.zennora.reader.network.service.StatService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the app's statistics records (custom, show and click events of a page position and
 * item) and uploads each one to the stat server in the background, in order.
 */
public class StatManager {
    private static final StatManager instance = new StatManager();

    private final ExecutorService sender = Executors.newSingleThreadExecutor(new NamedThreadFactory("stat"));
    private volatile String lastBlock;

    private StatManager() {
    }

    public static StatManager get() {
        return instance;
    }

    public static StatManager getInstance() {
        return instance;
    }

    /**
     * Reports a statistics record of the given item code; flag is the caller's state value.
     */
    public void reportStat(String extSourceId, String pageCode, String positionCode, String itemCode, int flag,
                           String query, long time, JSONObject ext) {
        send(build("stat", extSourceId, pageCode, positionCode, itemCode, flag, -1, query, time, ext));
    }

    /**
     * Reports a custom event; bookId is -1 when no book is involved.
     */
    public void onCustomEvent(String extSourceId, String pageCode, String positionCode, String itemCode, int bookId,
                              String query, long time, JSONObject ext) {
        send(build("custom", extSourceId, pageCode, positionCode, itemCode, -1, bookId, query, time, ext));
    }

    /**
     * Reports that an item was shown; index is its place in a list, -1 when none.
     */
    public void onShowEvent(String extSourceId, String pageCode, String positionCode, String itemCode, int index,
                            String query, long time, int bookId, JSONObject ext) {
        send(build("show", extSourceId, pageCode, positionCode, itemCode, index, bookId, query, time, ext));
    }

    /**
     * Reports that an item was clicked; index is its place in a list, -1 when none.
     */
    public void onClickEvent(String extSourceId, String pageCode, String positionCode, String itemCode, int index,
                             String query, long time, int bookId, JSONObject ext) {
        send(build("click", extSourceId, pageCode, positionCode, itemCode, index, bookId, query, time, ext));
    }

    /**
     * Remembers the block (position code) the user acted on last; later records carry it.
     */
    public void setLastBlock(String block) {
        lastBlock = block;
    }

    private JSONObject build(String type, String extSourceId, String pageCode, String positionCode, String itemCode,
                             int index, int bookId, String query, long time, JSONObject ext) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("ext_source_id", extSourceId);
            record.put("page_code", pageCode);
            record.put("pos_code", positionCode);
            record.put("item_code", itemCode);
            record.put("index", index);
            record.put("book_id", bookId);
            record.put("query", query);
            record.put("time", time);
            record.put("last_block", lastBlock);
            record.put("ext", ext);
        } catch (JSONException e) {
            // the keys are fixed and the values plain, so this does not happen
        }
        return record;
    }

    private void send(final JSONObject record) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                StatService.getInstance().reportStat(record);
            }
        });
    }
}
