package com.zennora.reader.bean;

/**
 * Ads at the chapter end.
 */
public class ChapterEndYZZConf {
}
