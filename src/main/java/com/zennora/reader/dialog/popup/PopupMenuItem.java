package com.zennora.reader.dialog.popup;

/** An item of a popup menu: its icon and title. */
public class PopupMenuItem {
    private int iconRes;
    private String title;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
