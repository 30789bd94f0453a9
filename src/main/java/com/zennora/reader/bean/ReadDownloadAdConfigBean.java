package com.zennora.reader.bean;

/**
 * Video watched before downloading a book.
 */
public class ReadDownloadAdConfigBean {
}
