package com.zennora.reader.mvp.model;

/**
 * The chapter preload setting the server sends; stored as JSON by ReaderSettings.
 */
public class PreLoadChapterModel {
}
