package com.zennora.reader.bean;

/**
 * Reward video in the reader.
 */
public class ReadBookRewardVideoNew {
}
