package com.zennora.reader.bean;

/**
 * Ads requested on the first chapter.
 */
public class ChapterFirstYZZConf {
}
