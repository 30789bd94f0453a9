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

    /** Reports an event of the book (-1 for none) at an item's place (index, -1 for none). */
    public void onEvent(String extSourceId, String pageCode, String positionCode, String itemCode, int bookId,
                        String query, long time, int index, JSONObject ext) {
        send(build("custom", extSourceId, pageCode, positionCode, itemCode, index, bookId, query, time, ext));
    }

    /**
     * Reports that an item was shown; index is its place in a list, -1 when none.
     */
    public void onShowEvent(String extSourceId, String pageCode, String positionCode, String itemCode, int index,
                            String query, long time, int bookId, JSONObject ext) {
        send(build("show", extSourceId, pageCode, positionCode, itemCode, index, bookId, query, time, ext));
    }

    /** The same record as onShowEvent, under the name the dialogs use. */
    public void onShow(String extSourceId, String pageCode, String positionCode, String itemCode, int index,
                       String query, long time, int bookId, JSONObject ext) {
        onShowEvent(extSourceId, pageCode, positionCode, itemCode, index, query, time, bookId, ext);
    }

    /** The same record as onClickEvent, under the name the dialogs use. */
    public void onClick(String extSourceId, String pageCode, String positionCode, String itemCode, int index,
                        String query, long time, int bookId, JSONObject ext) {
        onClickEvent(extSourceId, pageCode, positionCode, itemCode, index, query, time, bookId, ext);
    }

    /**
     * Reports that an item was clicked; index is its place in a list, -1 when none.
     */
    public void onClickEvent(String extSourceId, String pageCode, String positionCode, String itemCode, int index,
                             String query, long time, int bookId, JSONObject ext) {
        send(build("click", extSourceId, pageCode, positionCode, itemCode, index, bookId, query, time, ext));
    }

    /**
     * Reports a click on an item of a page position; the same record as onClickEvent, with the
     * book id before the query and the list index after the time.
     */
    public void reportClick(String extSourceId, String pageCode, String positionCode, String itemCode, int bookId,
                            String query, long time, int index, JSONObject ext) {
        onClickEvent(extSourceId, pageCode, positionCode, itemCode, index, query, time, bookId, ext);
    }

    /**
     * Reports that an item of a page position was shown; the argument order of reportClick.
     */
    public void reportExposure(String extSourceId, String pageCode, String positionCode, String itemCode, int bookId,
                               String query, long time, int index, JSONObject ext) {
        onShowEvent(extSourceId, pageCode, positionCode, itemCode, index, query, time, bookId, ext);
    }

    /**
     * Reports a view of the page reached through an item of a page position (e.g. the sign-in
     * page opened from the login entry), at the current time.
     */
    public void reportPageView(String extSourceId, String pageCode, String positionCode, String itemCode) {
        send(build("page_view", extSourceId, pageCode, positionCode, itemCode, -1, -1, null,
                System.currentTimeMillis(), null));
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

    /**
     * Reports the outcome of a sign-in attempt started from a page's login entry: 0 started, 1
     * not started because there was no network.
     */
    public void reportLoginEntry(int result) {
        onCustomEvent(null, null, null, "wkr_login_entry", -1, null, System.currentTimeMillis(), ext("result", result));
    }

    /** Notes the spot a sign-in was started from, as the entrance of the login page. */
    public void setLoginPosition(String extSourceId, String pageCode, String posCode, String itemCode) {
        EventTracker.get().setEntranceCode(android.text.TextUtils.isEmpty(itemCode) ? posCode : itemCode, -1);
    }

    /** Sends what is waiting; records go out as they are made, so nothing waits here. */
    public void flush() {
    }

    /** Reports an item code once per run of the app; later reports of the same code are dropped. */
    public void reportOnce(String itemCode) {
        synchronized (reportedOnce) {
            if (!reportedOnce.add(itemCode)) {
                return;
            }
        }
        onCustomEvent(null, null, null, itemCode, -1, null, System.currentTimeMillis(), null);
    }

    private final java.util.Set<String> reportedOnce = new java.util.HashSet<>();

    private static JSONObject ext(String key, int value) {
        JSONObject ext = new JSONObject();
        try {
            ext.put(key, value);
        } catch (JSONException e) {
            // the key is fixed, so this does not happen
        }
        return ext;
    }

    /** The item code of the entry the user last acted on (e.g. the login entry), or null. */
    private volatile String currentItemCode;

    public void setCurrentItemCode(String itemCode) {
        currentItemCode = itemCode;
    }

    public String getCurrentItemCode() {
        return currentItemCode;
    }

    /** The code of the page the user is on, carried by later records. */
    private volatile String currentPageCode;

    public void updatePageCode(String pageCode) {
        currentPageCode = pageCode;
    }

    /** Reports that the user entered the page (or a tab of it) at time; flag is the caller's state value. */
    public void reportPageEnter(String extSourceId, String pageCode, int flag, String query, long time) {
        send(build("page_enter", extSourceId, pageCode, null, null, flag, -1, query, time, null));
    }

    /**
     * Reports that the user left the page (or a tab of it) entered at enterTime, at time, after
     * duration ms.
     */
    public void reportPageExit(String extSourceId, String pageCode, int flag, String query, long enterTime, long time,
                               long duration) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("enter_time", enterTime);
            ext.put("duration", duration);
            ext.put("current_page", currentPageCode);
        } catch (JSONException e) {
            // the keys are fixed and the values plain, so this does not happen
        }
        send(build("page_exit", extSourceId, pageCode, null, null, flag, -1, query, time, ext));
    }
}
