package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;

import java.io.Serializable;

/**
 * What the chapter subscribe page is opened with (the book and chapters to buy). Serializable, as
 * it travels as an intent extra.
 */
public class NewChapterSubscribeJumpBean implements Serializable {
    /** Names the page that opened the subscribe page, in the pause and resume events it posts. */
    public String tag;
    public int bookId;
    /** The points the chapters cost. */
    public int needPoint;
    public String fromItemCode;
    /** The prop (e.g. a voucher kind) offered with the purchase, 0 for none. */
    public int propId;
    /** A charge order already made for the shortfall, to pay at once; null to make one. */
    public ChargeRespBean.DataBean subscribeChargeData;
}
