package com.zennora.reader.database.model;

/**
 * The reading theme chosen for books: the theme's id, and 1 when the user chose it (0 when it
 * came from the book's category).
 */
public class ThemeBookClassifyModel {
    private int themeId;
    private int userModify;

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getUserModify() {
        return userModify;
    }

    public void setUserModify(int userModify) {
        this.userModify = userModify;
    }
}
