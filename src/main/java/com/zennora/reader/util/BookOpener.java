package com.zennora.reader.util;

import android.content.Context;

import java.util.Locale;

/**
 * Opens books through the app's links: a book's reader link, and opening any app link.
 */
public class BookOpener {

    /** The app link that opens the book in the reader. */
    public static String getBookUrl(int bookId) {
        return String.format(Locale.US, "wkwnreader://app/go/read?bookid=%d", bookId);
    }

    /** Opens an app link (or a web link) through ActivityNavigator. */
    public static boolean openUrl(Context context, String url) {
        return ActivityNavigator.openUrl(context, url);
    }
}
