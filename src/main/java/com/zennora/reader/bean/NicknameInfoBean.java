package com.zennora.reader.bean;

/**
 * A nickname the server offers the user: its id, the id of its group and the name itself.
 */
public class NicknameInfoBean {
    public String id;
    public String group_id;
    public String name;
}
