package com.zennora.reader.bean;

/**
 * Buttons of the reader pay page.
 */
public class ReadPayPageBtnConfig {
}
