package com.zennora.reader.bean;

/**
 * Video watched for points at sign in: its ad slot, the points, and the page tip.
 */
public class SignInVideoConfig {
    public int slot_id;
    public int get_point;
    public String video_page_tips_ex;
}
