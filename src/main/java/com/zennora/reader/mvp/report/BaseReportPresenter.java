package com.zennora.reader.mvp.report;

import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.stat.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the report presenters: sends their statistics events through StatManager. Every event's
 * extra fields pass through {@link #wrapParams}, which adds the page tag when one was set;
 * subclasses override it to add fields of their own. reportEvent sends a click on a position item
 * and cancelEvent its exposure (show).
 */
public class BaseReportPresenter {
    private String pageTag;

    /** Names the page instance whose events this presenter reports. */
    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    /** The extra fields to send: the given ones (a new object for null) plus the page tag. */
    public JSONObject wrapParams(JSONObject jsonObject) {
        JSONObject params = jsonObject == null ? new JSONObject() : jsonObject;
        if (pageTag != null) {
            try {
                params.put("page_tag", pageTag);
            } catch (JSONException e) {
                // the key is fixed, so this does not happen
            }
        }
        return params;
    }

    /** A custom event with no page behind it. */
    protected void reportCustomEvent(String eventId, JSONObject params) {
        StatManager.getInstance().onCustomEvent(null, null, null, eventId, -1, null,
                System.currentTimeMillis(), wrapParams(params));
    }

    /** A custom event raised on the page the model describes. */
    protected void reportModelCustomEvent(ReportBaseModel model, String eventId, JSONObject params) {
        StatManager.getInstance().onCustomEvent(model.getExtsourceid(), model.getPagecode(), null, eventId,
                model.getBookid(), model.getQuery(), System.currentTimeMillis(), wrapParams(params));
    }

    /** An item of a position was shown on the page the model describes. */
    protected void reportModelShow(ReportBaseModel model, String positionCode, String itemCode, JSONObject params) {
        StatManager.getInstance().onShowEvent(model.getExtsourceid(), model.getPagecode(), positionCode, itemCode, -1,
                model.getQuery(), System.currentTimeMillis(), model.getBookid(), wrapParams(params));
    }

    /** An item of a position was clicked on the page the model describes. */
    protected void reportModelClick(ReportBaseModel model, String positionCode, String itemCode, JSONObject params) {
        StatManager.getInstance().onClickEvent(model.getExtsourceid(), model.getPagecode(), positionCode, itemCode, -1,
                model.getQuery(), System.currentTimeMillis(), model.getBookid(), wrapParams(params));
    }

    /** A click on an item of a position. */
    protected void reportEvent(String positionCode, String itemCode, JSONObject params) {
        StatManager.getInstance().onClickEvent(null, null, positionCode, itemCode, -1, null,
                System.currentTimeMillis(), -1, wrapParams(params));
    }

    /** The exposure (show) of an item of a position. */
    protected void cancelEvent(String positionCode, String itemCode, JSONObject params) {
        StatManager.getInstance().onShowEvent(null, null, positionCode, itemCode, -1, null,
                System.currentTimeMillis(), -1, wrapParams(params));
    }
}
