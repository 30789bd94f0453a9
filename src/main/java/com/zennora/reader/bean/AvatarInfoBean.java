package com.zennora.reader.bean;

/**
 * An avatar the user can pick: its id, image address and the group it is listed under. A group
 * header in the avatar list is a bean with only group_id and group_name set.
 */
public class AvatarInfoBean {
    public String id;
    public String url;
    public String group_id;
    public String group_name;
}
