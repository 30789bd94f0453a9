/*
 * Ad details that travel with a download's stat events, read only through getters. No setter or
 * constructor fills the fields, so they come from outside, and unset ones stay null, 0 or false.
 */
package com.zennora.reader.mvp.model;

/** The ad fields reported with a download's stat events. */
public class NewDownloadAdStatReportBean {
    private String uniqid;
    private String slotId;
    private String adId;
    /**
     * These int codes are kept as given, and the class checks none of them.
     */
    private int adPageType;
    private int source;
    private int adConductType;
    private boolean btn;
    private int creativeType;
    private int renderType;
    private String qid;
    private String sid;

    public String getUniqid() { return uniqid; }
    public String getSlotId() { return slotId; }
    public String getAdId() { return adId; }
    public int getAdPageType() { return adPageType; }
    public int getSource() { return source; }
    public int getAdConductType() { return adConductType; }
    public boolean isBtn() { return btn; }
    public int getCreativeType() { return creativeType; }
    public int getRenderType() { return renderType; }
    public String getQid() { return qid; }
    public String getSid() { return sid; }
}
