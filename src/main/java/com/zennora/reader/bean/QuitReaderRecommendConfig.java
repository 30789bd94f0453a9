package com.zennora.reader.bean;

/**
 * Books recommended when leaving the reader.
 */
public class QuitReaderRecommendConfig {
}
