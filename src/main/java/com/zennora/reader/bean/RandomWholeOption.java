package com.zennora.reader.bean;

/**
 * Whole book buy option.
 */
public class RandomWholeOption {
}
