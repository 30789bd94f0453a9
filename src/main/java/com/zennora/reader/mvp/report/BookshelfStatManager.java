package com.zennora.reader.mvp.report;

import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.stat.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what happens to a book's promotional video (shown, played, tapped, finished) and to its
 * "read" button, under the codes of the page it is on (ReportBaseModel). scene names the page
 * (5 the book's detail page).
 */
public class BookshelfStatManager {
    private static final BookshelfStatManager instance = new BookshelfStatManager();

    private BookshelfStatManager() {
    }

    public static BookshelfStatManager getInstance() {
        return instance;
    }

    /** A player action (action: the player's event, value its value) on the book's video. */
    public void reportVideoAction(int scene, int action, int value, int bookId, VideoModel video, ReportBaseModel model) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("scene", scene);
            ext.put("action", action);
            ext.put("value", value);
            ext.put("video_id", video == null ? -1 : video.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatManager.getInstance().onCustomEvent(model.getExtsourceid(), model.getPagecode(), "wkr7028", "wkr702803",
                bookId, model.getQuery(), System.currentTimeMillis(), ext);
    }

    /** The book's video played to the end. */
    public void reportVideoComplete(ReportBaseModel model, BookDetailRespBean.DataBean book) {
        StatManager.getInstance().onCustomEvent(model.getExtsourceid(), model.getPagecode(), "wkr7028", "wkr702804",
                book.getId(), model.getQuery(), System.currentTimeMillis(), videoExt(book));
    }

    /** The book's video is shown on the page. */
    public void reportVideoShow(ReportBaseModel model, BookDetailRespBean.DataBean book) {
        StatManager.getInstance().onShowEvent(model.getExtsourceid(), model.getPagecode(), "wkr7028", "wkr702801", -1,
                model.getQuery(), System.currentTimeMillis(), book.getId(), videoExt(book));
    }

    /** The video was tapped (type: where), hasVideo 1 when it had a video to play. */
    public void reportVideoClick(int scene, int type, int hasVideo, ReportBaseModel model, int bookId) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("scene", scene);
            ext.put("type", type);
            ext.put("has_video", hasVideo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatManager.getInstance().onClickEvent(model.getExtsourceid(), model.getPagecode(), "wkr7028", "wkr702801", -1,
                model.getQuery(), System.currentTimeMillis(), bookId, ext);
    }

    /** The "read" button over the video was tapped. */
    public void reportReadClick(ReportBaseModel model, BookDetailRespBean.DataBean book) {
        StatManager.getInstance().onClickEvent(model.getExtsourceid(), model.getPagecode(), "wkr7028", "wkr702802", -1,
                model.getQuery(), System.currentTimeMillis(), book.getId(), videoExt(book));
    }

    private static JSONObject videoExt(BookDetailRespBean.DataBean book) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("video_id", book.getVideo() == null ? -1 : book.getVideo().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }

    /** A book recommended on the shelf is shown. */
    public void reportRecommendShow(ReportBaseModel model,
                                    com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.DataBean book) {
        StatManager.getInstance().onShowEvent(model.getExtsourceid(), model.getPagecode(), "wkr1015", "wkr101503", -1,
                model.getQuery(), System.currentTimeMillis(), book.getId(), null);
    }

    /** A book recommended on the shelf was opened for reading. */
    public void onRecommendBookClick(ReportBaseModel model,
                                     com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.DataBean book) {
        StatManager.getInstance().onClickEvent(model.getExtsourceid(), model.getPagecode(), "wkr1015", "wkr101501", -1,
                model.getQuery(), System.currentTimeMillis(), book.getId(), null);
    }

    /** The video of a book recommended on the shelf was acted on (played to its end). */
    public void onRecommendVideoAction(ReportBaseModel model,
                                       com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.DataBean book) {
        StatManager.getInstance().onCustomEvent(model.getExtsourceid(), model.getPagecode(), "wkr1015", "wkr101504",
                book.getId(), model.getQuery(), System.currentTimeMillis(), null);
    }

    /** The detail of a book recommended on the shelf was opened. */
    public void onRecommendDetailClick(ReportBaseModel model,
                                       com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.DataBean book) {
        StatManager.getInstance().onClickEvent(model.getExtsourceid(), model.getPagecode(), "wkr1015", "wkr101502", -1,
                model.getQuery(), System.currentTimeMillis(), book.getId(), null);
    }

    /** The add-to-shelf button of a book recommended on the shelf was tapped. */
    public void reportAddShelfClick(ReportBaseModel model,
                                    com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean.DataBean book) {
        StatManager.getInstance().onClickEvent(model.getExtsourceid(), model.getPagecode(), "wkr1037", "wkr103701", -1,
                model.getQuery(), System.currentTimeMillis(), book.getId(), null);
    }

    /** A recommendation (type, at position; shake 1 when it was shaking) was dismissed. */
    public void reportRecommendDismiss(int type, int position, int shake, ReportBaseModel model, int bookId) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("type", type);
            ext.put("shake_anim", shake);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatManager.getInstance().onClickEvent(model.getExtsourceid(), model.getPagecode(), "wkr1015", "wkr101505", position,
                model.getQuery(), System.currentTimeMillis(), bookId, ext);
    }
}
