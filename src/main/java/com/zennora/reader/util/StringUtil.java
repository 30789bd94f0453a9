package com.zennora.reader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Text helpers.
 */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Parses text written in pattern into milliseconds; 0 when it does not match the pattern.
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Whether text the user wrote can be sent: emoji (characters outside the basic plane, which
     * the server cannot store) are refused with a toast.
     */
    public static boolean checkContent(android.content.Context context, String content) {
        for (int i = 0; i < content.length(); i++) {
            if (Character.isSurrogate(content.charAt(i))) {
                ToastUtil.show("暂不支持表情符号");
                return false;
            }
        }
        return true;
    }

    /**
     * How long ago a book was read, for the history list: "1秒前" within a minute, then minutes,
     * hours and days ago, and the date (yyyy-MM-dd) from a month on. time is in milliseconds.
     */
    public static String formatReadTime(long time) {
        long diff = Math.max(0, System.currentTimeMillis() - time);
        long minutes = diff / 60000L;
        if (minutes < 1) {
            return "1秒前";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date(time));
    }

    /**
     * Whether text the user wrote fits what the server takes: not blank and at most 500
     * characters; otherwise a toast says why.
     */
    public static boolean isValidLength(android.content.Context context, String content) {
        if (content == null || content.trim().isEmpty()) {
            ToastUtil.show("内容不能为空");
            return false;
        }
        if (content.length() > 500) {
            ToastUtil.show("内容不能超过500字");
            return false;
        }
        return true;
    }

    /**
     * A count as shown beside a button: "" for none (0 or less), the number itself under 10000,
     * and tens of thousands with one decimal above, e.g. 12345 gives "1.2万".
     */
    public static String formatNumber(int number) {
        if (number <= 0) {
            return "";
        }
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format(Locale.CHINA, "%.1f万", number / 10000f);
    }

    /** True when the text has at least one character. */
    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }


    /** The paragraph with its blanks trimmed and two full-width spaces of indent before it. */
    public static String formatParagraph(String paragraph) {
        String trimmed = trimBlank(paragraph);
        return trimmed.isEmpty() ? trimmed : "\u3000\u3000" + trimmed;
    }

    /** The text without the blanks (spaces, full-width spaces, tabs, line breaks) at both ends. */
    public static String trimBlank(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        while (start < end && isBlank(text.charAt(start))) {
            start++;
        }
        while (end > start && isBlank(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isBlank(char c) {
        return Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0';
    }

    /** The letters and digits of a text from the clipboard (an invitation code), "" for null. */
    public static String filterClipText(String text) {
        return text == null ? "" : text.replaceAll("[^0-9A-Za-z]", "");
    }

    /** True for null or a text of blanks only. */
    public static boolean isBlank(String text) {
        return text == null || trimBlank(text).isEmpty();
    }

    /** The text, or "" for null. */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
