package com.zennora.reader.bean;

/**
 * Chapter subscribe page config.
 */
public class ChapterSubscribeConfigBean {
}
