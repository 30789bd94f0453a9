package com.zennora.reader.mvp.presenter;

/**
 * Keeps the path of the latest picture taken of the reading page, for sharing it.
 */
public class ReadImagePresenter {
    private static final ReadImagePresenter instance = new ReadImagePresenter();

    private volatile String imagePath;

    private ReadImagePresenter() {
    }

    public static ReadImagePresenter getInstance() {
        return instance;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
