package com.zennora.reader.bean;

/**
 * Low value ads in the reader.
 */
public class ReadAdLowValueBean {
}
