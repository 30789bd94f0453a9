package com.zennora.reader.bean;

/**
 * Benefit activity entry config.
 */
public class BenefitActivityConfigBean {
    public String benefit_activity_url;
    public String benefit_activity_name;
    public String benefit_activity_name_icon;
    public String benefit_activity_slogan;
    public String benefit_activity_icon;
    /** The slogan shows between these times, "yyyy-MM-dd HH:mm:ss". */
    public String slogan_start_time;
    public String slogan_end_time;
}
