package com.zennora.reader.bean;

/**
 * The pop shown in a free book where a paid chapter would start, and its texts.
 */
public class FreeFakePayPopConfigBean {
    public int pop_chapter_gap;
    public int max_show_times;
    public int pop_count_down_time;
    public String pop_main_title;
    public String pop_sub_content;
    public String pop_sub_title;
    public String page_tip;
}
