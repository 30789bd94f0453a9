package com.bx.xmsdk.bean;

/**
 * Stand-in for the Xiaoman ad SDK's material (com.bx.xmsdk, not served): the place id an
 * exposure or click is reported for.
 */
public class MaterialBean {
    private String placeId;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
