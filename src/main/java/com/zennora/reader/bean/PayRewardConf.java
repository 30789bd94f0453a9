package com.zennora.reader.bean;

/**
 * Reward for paying.
 */
public class PayRewardConf {
}
