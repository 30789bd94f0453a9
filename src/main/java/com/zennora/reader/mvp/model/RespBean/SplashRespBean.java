package com.zennora.reader.mvp.model.RespBean;

/**
 * A splash promotion from the server: a book or activity picture shown on the splash page
 * instead of an ad, with the link a click opens and the ids reported with it.
 */
public class SplashRespBean {
    private String uniqid;
    private String ac_id;
    private int source_data_type;
    private String itemcode;
    private int bookid;
    private int expose_num;
    private String sid;
    private String qid;
    private String cpack_uni_rec_id;
    private String upack_rec_id;
    private String img_url;
    private String url;
    private int duration;
    private boolean can_skip;
    private String vip_type;

    public String getUniqid() {
        return uniqid;
    }

    /** The promotion (activity) id. */
    public String getAc_id() {
        return ac_id;
    }

    public int getSource_data_type() {
        return source_data_type;
    }

    public String getItemcode() {
        return itemcode;
    }

    public int getBookid() {
        return bookid;
    }

    /** How many times this promotion has been shown before. */
    public int getExpose_num() {
        return expose_num;
    }

    public void setExpose_num(int expose_num) {
        this.expose_num = expose_num;
    }

    public String getSid() {
        return sid;
    }

    public String getQid() {
        return qid;
    }

    public String getCpack_uni_rec_id() {
        return cpack_uni_rec_id;
    }

    public String getUpack_rec_id() {
        return upack_rec_id;
    }

    public String getImg_url() {
        return img_url;
    }

    /** The link a click on the promotion opens. */
    public String getUrl() {
        return url;
    }

    /** How long the promotion stays, in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public boolean isCan_skip() {
        return can_skip;
    }

    /** Non-empty for a VIP promotion, whose VIP info is refreshed as soon as it shows. */
    public String getVip_type() {
        return vip_type;
    }
}
