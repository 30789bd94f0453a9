package com.zennora.reader.bean;

/**
 * Closing a reward video ad.
 */
public class RewardVideoAdCloseBean {
}
