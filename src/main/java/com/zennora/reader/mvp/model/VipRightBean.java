package com.zennora.reader.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * What a VIP membership gives, as listed in the VIP rights dialog: a title and one line per
 * right.
 */
public class VipRightBean implements Serializable {
    public String title;
    public List<String> rights;
}
