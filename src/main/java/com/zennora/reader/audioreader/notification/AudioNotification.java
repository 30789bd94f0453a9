/*
 * Builds the ongoing playback-control notification for audiobooks, with a compact and an expanded
 * custom layout showing chapter, book, cover and previous, play/pause, next and close buttons. The
 * constructor prepares the NotificationManager and one reused Notification.Builder, and creates a
 * silent low-importance channel on Android O and later. On the first build for a book the cover is
 * fetched asynchronously by Glide. When it arrives it is cached and the caller's callback fires,
 * so the next buildNotification call finds the cached bitmap and puts it into both layouts.
 */
package com.zennora.reader.audioreader.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.novel.reader.lian.R;
import com.zennora.reader.audioreader.activity.AudioReaderActivity;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.audioreader.service.AudioService;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;

public class AudioNotification {
    /**
     * Holds at most one entry, because the default sizeOf counts each bitmap as 1, so only the
     * most recently loaded book's cover is kept and loading another book's cover evicts it.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(1);

    private final Context context;

    private NotificationManager notificationManager;

    /**
     * Reused by every buildNotification call, so the channel id set in the constructor carries
     * over, while the content views are replaced on each build.
     */
    private Notification.Builder notificationBuilder;

    public AudioNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String id = "听书播放控制";
            // The channel id doubles as its visible name. Low importance, disabled vibration, a
            // zero pattern and a null sound keep each rebuild of the notification from alerting
            // the user.
            NotificationChannel notificationChannel = new NotificationChannel(id,id, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null,null);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(id);
        }

    }

    /**
     * Fixed id that whoever posts this notification must share with cancel(), so both refer to the
     * same notification.
     */
    public static int getNotificationId() {
        return 0x170;
    }

    /**
     * Keyed by book id only, so every chapter of one book reuses the same cached cover.
     */
    private String toCacheKey(AudioChapterInfo chapterInfo) {
        return String.valueOf(chapterInfo.getBookId());
    }

    public void cancel() {
        notificationManager.cancel(getNotificationId());
    }

    /**
     * Each call builds fresh RemoteViews from the current service state. The cover appears only if
     * it is already cached, so a first build for a book shows no cover until the callback prompts
     * another build.
     */
    @SuppressWarnings("deprecation")
    public Notification buildNotification(
            final AudioChapterInfo chapterInfo, final AudioService service, final BookDetailCallback callback) {
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.layout_audio_notification);
        RemoteViews costomNotificationCompateViews = new RemoteViews(context.getPackageName(), R.layout.layout_audio_notification_small);
        // setCustomContentView and setCustomBigContentView exist from Android N. Earlier versions
        // take only the single content view, and the expanded one is attached afterwards through
        // the bigContentView field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setCustomContentView(costomNotificationCompateViews );
            notificationBuilder.setCustomBigContentView(expandedView);
        } else{
            notificationBuilder.setContent(costomNotificationCompateViews);
        }
        final String key = toCacheKey(chapterInfo);
        Bitmap bitmap = bitmapCache.get(key);
        // A recycled bitmap cannot be drawn, so it is treated like a cache miss and loaded again.
        if (bitmap == null || bitmap.isRecycled()) {
            Glide.with(context)
                    .load(chapterInfo.getBookCover())
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(
                                Exception e, String model, Target<Bitmap> target,
                                boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's normal handling.
                            // Nothing is cached and the callback is not called, so the
                            // notification stays without a cover.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Bitmap resource, String model, Target<Bitmap> target,
                                boolean isFromMemoryCache, boolean isFirstResource) {
                            LogUtil.d("AudioNotification", "onResourceReady >> "
                                    + "50dp = " + DensityUtil.dp2px(50.0F)
                                    + " resource[" + resource.getWidth() + ", " + resource.getHeight() + "]"
                                    + " isFromMemoryCache=" + isFromMemoryCache
                                    + " isFirstResource=" + isFirstResource
                                    + " model=" + model
                            );
                            // Stores under the key computed before the load started, so a late
                            // result is filed under the book it was requested for.
                            bitmapCache.put(key, resource);
                            if (callback != null)
                                callback.onLoadSuccess();
                            // Returning true marks the result as handled here, so the bitmap
                            // reaches the notification only through the cache on a later build.
                            return true;
                        }
                    })
                    .into(DensityUtil.dp2px(50.0F), DensityUtil.dp2px(50.0F));
        } else {
            expandedView.setImageViewBitmap(R.id.iv_cover, bitmap);
            costomNotificationCompateViews.setImageViewBitmap(R.id.iv_cover, bitmap);
        }

        // Greyed previous and next icons show when the service has no neighbouring chapter. Only
        // the expanded layout reflects this.
        if (service.hasNext()) {
            expandedView.setImageViewResource(R.id.iv_next, R.drawable.next60);
        } else {
            expandedView.setImageViewResource(R.id.iv_next, R.drawable.next60_gry);
        }
        if (service.hasPrevious()) {
            expandedView.setImageViewResource(R.id.iv_pre, R.drawable.previous60);
        } else {
            expandedView.setImageViewResource(R.id.iv_pre, R.drawable.previous60_gry);
        }
        expandedView.setTextViewText(R.id.tv_title, chapterInfo.getChapterName());
        expandedView.setTextViewText(R.id.tv_desc, chapterInfo.getBookName());
        costomNotificationCompateViews.setTextViewText(R.id.tv_title, chapterInfo.getChapterName());
        costomNotificationCompateViews.setTextViewText(R.id.tv_desc, chapterInfo.getBookName());
        // Both layouts get an identical PendingIntent per button, each button with its own action
        // and request code, and FLAG_UPDATE_CURRENT updates an existing match in place instead of
        // adding another.
        Intent nextIntent = new Intent("reader.android.intent.action.NEXT");
        expandedView.setOnClickPendingIntent(R.id.iv_next, PendingIntent.getBroadcast(context, 0xAA, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        costomNotificationCompateViews.setOnClickPendingIntent(R.id.iv_next, PendingIntent.getBroadcast(context, 0xAA, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent previousIntent = new Intent("reader.android.intent.action.PREVIOUS");
        expandedView.setOnClickPendingIntent(R.id.iv_pre, PendingIntent.getBroadcast(context, 0xA9, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        costomNotificationCompateViews.setOnClickPendingIntent(R.id.iv_pre, PendingIntent.getBroadcast(context, 0xA9, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent playStateChanedIntent = new Intent("reader.android.intent.action.PLAY_STATE_CHANED");
        expandedView.setOnClickPendingIntent(R.id.iv_play_pause, PendingIntent.getBroadcast(context, 0xAB, playStateChanedIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        costomNotificationCompateViews.setOnClickPendingIntent(R.id.iv_play_pause, PendingIntent.getBroadcast(context, 0xAB, playStateChanedIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent shutdownIntent = new Intent("reader.android.intent.action.SHUTDOWN");
        expandedView.setOnClickPendingIntent(R.id.iv_close, PendingIntent.getBroadcast(context, 0xAC, shutdownIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        costomNotificationCompateViews.setOnClickPendingIntent(R.id.iv_close, PendingIntent.getBroadcast(context, 0xAC, shutdownIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Tapping the body opens the reader for this book. FLAG_UPDATE_CURRENT replaces the book
        // id extra from earlier builds, so the tap opens the book from the latest build.
        Intent intent = new Intent(context, AudioReaderActivity.class);
        intent.putExtra(AudioReaderActivity.EXTRA_BOOK_ID, chapterInfo.getBookId());
        intent.putExtra(AudioReaderActivity.EXTRA_FROM_ITEMCODE, "wkr27010493");
        expandedView.setOnClickPendingIntent(R.id.ll_root, PendingIntent.getActivity(context, 0xAD, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        costomNotificationCompateViews.setOnClickPendingIntent(R.id.ll_root, PendingIntent.getActivity(context, 0xAD, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        if (service.isPlaying()) {
            expandedView.setImageViewResource(R.id.iv_play_pause, R.drawable.suspend60);
            costomNotificationCompateViews.setImageViewResource(R.id.iv_play_pause, R.drawable.suspend60);
        } else {
            expandedView.setImageViewResource(R.id.iv_play_pause, R.drawable.play60);
            costomNotificationCompateViews.setImageViewResource(R.id.iv_play_pause, R.drawable.play60);
        }
        // Ongoing keeps the notification from being swiped away. The custom views supply all
        // visible text, so the title is left empty.
        Notification notification = notificationBuilder
                .setVibrate(new long[]{0})
                .setSound(null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("")
                .setOngoing(true)
                .build();
        // Assigned directly so the expanded layout is also attached before N, where the builder
        // has no big custom view setter.
        notification.bigContentView = expandedView;
        return notification;
    }

}
