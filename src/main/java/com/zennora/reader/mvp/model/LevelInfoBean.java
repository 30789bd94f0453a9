package com.zennora.reader.mvp.model;

/**
 * The user's level as the account carries it: the lucky value (percent) it adds to lottery draws.
 */
public class LevelInfoBean {
    public int lucky_value;
}
