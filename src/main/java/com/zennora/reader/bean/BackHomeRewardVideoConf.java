package com.zennora.reader.bean;

/**
 * Reward video offered when the user goes back to the home page.
 */
public class BackHomeRewardVideoConf {
}
