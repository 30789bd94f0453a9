/*
 * Maps each attribute name to a fixed int resource ID, so code in this package can pass a name
 * such as isLoop where an Android API expects an attribute resource ID. The class holds nothing
 * but static constants. Code reads them directly, with no setup and no order of calls.
 */
package com.velvilor.wallet;

public final class R$attr {
    /**
     * The first four IDs are not evenly spaced: 2130968903, then 2130968945 (42 higher),
     * 2130968947 and 2130969174. No ID here can be worked out from a neighbour by adding an
     * offset.
     */
    public static final int hasStickyHeaders = 2130968903;
    public static final int isDrawingListUnderStickyHeader = 2130968945;
    public static final int isLoop = 2130968947;
    public static final int maxHeight = 2130969174;
    /**
     * From wifipay_barContent (2130969600) to wifipay_title_color (2130969632), each ID is one
     * above the last. That gives 33 entries, listed by name in character-code order.
     */
    public static final int wifipay_barContent = 2130969600;
    public static final int wifipay_barContent_gravity = 2130969601;
    public static final int wifipay_barTitle = 2130969602;
    public static final int wifipay_barTitle_gravity = 2130969603;
    public static final int wifipay_border_color = 2130969604;
    public static final int wifipay_border_overlay = 2130969605;
    public static final int wifipay_border_width = 2130969606;
    /**
     * wifipay_contentColor (2130969607) and wifipay_content_color (2130969608) are separate IDs,
     * as are wifipay_titleColor and wifipay_title_color, so callers must use the exact name they
     * mean.
     */
    public static final int wifipay_contentColor = 2130969607;
    public static final int wifipay_content_color = 2130969608;
    public static final int wifipay_content_margin_left = 2130969609;
    public static final int wifipay_corners = 2130969610;
    public static final int wifipay_hidePassword = 2130969611;
    public static final int wifipay_horizontalSpacing = 2130969612;
    public static final int wifipay_line = 2130969613;
    public static final int wifipay_mode = 2130969614;
    public static final int wifipay_passwordBackground = 2130969615;
    public static final int wifipay_passwordLength = 2130969616;
    public static final int wifipay_passwordMask = 2130969617;
    public static final int wifipay_pivBorderColor = 2130969618;
    public static final int wifipay_pivBorderRadius = 2130969619;
    public static final int wifipay_pivBorderWidth = 2130969620;
    public static final int wifipay_pivInputColor = 2130969621;
    public static final int wifipay_pivInputLength = 2130969622;
    public static final int wifipay_pivInputRadius = 2130969623;
    public static final int wifipay_pivInputWidth = 2130969624;
    public static final int wifipay_show_line = 2130969625;
    public static final int wifipay_spacingColor = 2130969626;
    public static final int wifipay_stickyListHeadersListViewStyle = 2130969627;
    public static final int wifipay_text = 2130969628;
    public static final int wifipay_textCursorDrawable = 2130969629;
    public static final int wifipay_textSpacing = 2130969630;
    public static final int wifipay_titleColor = 2130969631;
    public static final int wifipay_title_color = 2130969632;

    /**
     * The private constructor, together with the final class, stops anyone from creating or
     * subclassing this holder.
     */
    private R$attr() {
    }
}
