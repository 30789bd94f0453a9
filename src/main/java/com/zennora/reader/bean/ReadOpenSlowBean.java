package com.zennora.reader.bean;

/**
 * Dialog shown when the reader opens slowly: checks after the given seconds.
 */
public class ReadOpenSlowBean {
    public int conf;
    public String slow_desc;
    public int first_check_seconds;
    public int second_check_seconds;
}
