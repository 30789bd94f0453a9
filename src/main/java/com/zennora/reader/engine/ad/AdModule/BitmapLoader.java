package com.zennora.reader.engine.ad.AdModule;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.notification.BookDetailCallback;

/**
 * Pictures for pages the reader draws itself: a loaded picture comes from memory at once; one not
 * loaded yet is fetched and the callback is told when it has come (the caller then draws again).
 */
public class BitmapLoader {
    private static final BitmapLoader INSTANCE = new BitmapLoader();
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);
    private Bitmap defaultCover;
    private Bitmap defaultAvatar;

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    /** The picture at url when loaded; else null, and a load starts that tells callback. */
    public Bitmap loadBitmap(final String url, int width, int height, final BookDetailCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final String key = url + "@" + width + "x" + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            Glide.with(WKRApplication.getInstance()).load(url).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    cache.put(key, resource);
                    if (callback != null) {
                        callback.onLoadSuccess();
                    }
                }
            });
        }
        return bitmap;
    }

    public synchronized Bitmap getDefaultCover() {
        if (defaultCover == null) {
            defaultCover = plain(Color.parseColor("#D8D2C4"));
        }
        return defaultCover;
    }

    public synchronized Bitmap getDefaultAvatar() {
        if (defaultAvatar == null) {
            defaultAvatar = plain(Color.parseColor("#CCCCCC"));
        }
        return defaultAvatar;
    }

    private static Bitmap plain(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
