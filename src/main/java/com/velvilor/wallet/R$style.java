/*
 * Maps each named style and theme of the wallet module to an int resource identifier, for use
 * where the Android framework expects a style ID, such as when building a dialog or setting an
 * activity theme. Most fields have a literal initializer and are therefore compile-time constants
 * that other classes copy at compile time. Six fields are blank finals that the static block at
 * the end assigns, and this changes how they behave. Those six are read at run time, reading one
 * triggers initialization of this class, and none of them can be a switch case label.
 */
package com.velvilor.wallet;

/**
 * The class is final and its only constructor is private, so it serves purely as a static holder
 * for these numbers.
 */
public final class R$style {
    /**
     * The smallest value in this class, 2131820547. AlertDialog and DialogTheme sit well below the
     * 2131821181 to 2131821280 range that the wifipay_ and wp_ names use.
     */
    public static final int AlertDialog = 2131820547;
    /**
     * This blank final receives 2131820772 in the static block. Unlike AlertDialog above it, it is
     * not a constant variable, so each read loads it from this class at run time.
     */
    public static final int DialogTheme;
    public static final int Theme_Transparent = 2131820980;
    public static final int WP_SelectCardTheme = 2131820991;
    public static final int Wifipay_Date_DialogStyle = 2131821114;
    /**
     * This is also assigned in the static block, to 2131821154, so the declaration alone holds no
     * value. Code outside the class sees it only after class initialization.
     */
    public static final int protocol_dialog_style;
    public static final int wifipay_AppTheme = 2131821185;
    public static final int wifipay_AppTheme_NoTitle = 2131821186;
    public static final int wifipay_CashierTheme = 2131821187;
    public static final int wifipay_WindowAnimationStyle = 2131821188;
    public static final int wifipay_amount_explain_item = 2131821189;
    public static final int wifipay_amount_view_across = 2131821190;
    public static final int wifipay_amount_view_vertical = 2131821191;
    public static final int wifipay_baninfo_mark_stats = 2131821192;
    public static final int wifipay_bankcard_item_text = 2131821193;
    public static final int wifipay_bankcard_reveicer_text = 2131821194;
    public static final int wifipay_bankmanager_star = 2131821195;
    public static final int wifipay_bindcard_safe_icon = 2131821196;
    public static final int wifipay_bindcard_submit_btn_style = 2131821197;
    public static final int wifipay_dialog_bottom_text = 2131821198;
    public static final int wifipay_divider_line_style = 2131821199;
    /**
     * This field gets 2131821200 in the static block. That number lies between 2131821199 above
     * and 2131821201 below, so the value sequence has no gap even though the assignment is
     * deferred.
     */
    public static final int wifipay_font_0000000_39;
    public static final int wifipay_font_0285f0_36 = 2131821201;
    public static final int wifipay_font_0285f0_39 = 2131821202;
    public static final int wifipay_font_0285f0_42 = 2131821203;
    public static final int wifipay_font_0285f0_54 = 2131821204;
    public static final int wifipay_font_0285f0_81 = 2131821205;
    public static final int wifipay_font_121212_56 = 2131821206;
    public static final int wifipay_font_228b22_58 = 2131821207;
    public static final int wifipay_font_333333_100 = 2131821208;
    public static final int wifipay_font_333333_36 = 2131821209;
    public static final int wifipay_font_333333_40 = 2131821210;
    public static final int wifipay_font_333333_44 = 2131821211;
    public static final int wifipay_font_333333_45 = 2131821212;
    public static final int wifipay_font_333333_48 = 2131821213;
    public static final int wifipay_font_333333_50 = 2131821214;
    public static final int wifipay_font_333333_54 = 2131821215;
    public static final int wifipay_font_333333_63 = 2131821216;
    public static final int wifipay_font_353535_45 = 2131821217;
    public static final int wifipay_font_353535_50 = 2131821218;
    /**
     * The number skipped here, 2131821219, is held by wifipay_font_353535_94 near the end of the
     * class.
     */
    public static final int wifipay_font_484848_45 = 2131821220;
    public static final int wifipay_font_576b95_39 = 2131821221;
    public static final int wifipay_font_666666_39 = 2131821222;
    public static final int wifipay_font_666666_40 = 2131821223;
    public static final int wifipay_font_666666_48 = 2131821224;
    public static final int wifipay_font_6e6e6e_60 = 2131821225;
    public static final int wifipay_font_777777_28 = 2131821226;
    public static final int wifipay_font_838383_32 = 2131821227;
    public static final int wifipay_font_838383_45 = 2131821228;
    public static final int wifipay_font_909090_45 = 2131821229;
    public static final int wifipay_font_999999_27 = 2131821230;
    public static final int wifipay_font_999999_30 = 2131821231;
    public static final int wifipay_font_999999_34 = 2131821232;
    public static final int wifipay_font_999999_36 = 2131821233;
    public static final int wifipay_font_999999_39 = 2131821234;
    public static final int wifipay_font_999999_40 = 2131821235;
    public static final int wifipay_font_999999_45 = 2131821236;
    public static final int wifipay_font_999999_54 = 2131821237;
    /**
     * The number skipped before this entry, 2131821238, belongs to wifipay_font_9a9a9a_45,
     * declared in the tail group further down.
     */
    public static final int wifipay_font_f74237_54 = 2131821239;
    public static final int wifipay_font_ffffff_38 = 2131821240;
    public static final int wifipay_font_ffffff_40 = 2131821241;
    public static final int wifipay_font_ffffff_46 = 2131821242;
    public static final int wifipay_font_ffffff_48 = 2131821243;
    public static final int wifipay_font_ffffff_60 = 2131821244;
    public static final int wifipay_font_size_30_px = 2131821245;
    public static final int wifipay_framework_AlertLeftBtn = 2131821246;
    public static final int wifipay_framework_AlertRightBtn = 2131821247;
    public static final int wifipay_framework_btn_style = 2131821248;
    /**
     * This is assigned 2131821249 in the static block, which fills the step from 2131821248 on the
     * line above to 2131821250 on the line below.
     */
    public static final int wifipay_framework_time_dialog;
    public static final int wifipay_home_grid_view = 2131821250;
    public static final int wifipay_menu_padding = 2131821251;
    public static final int wifipay_moneyresult_style = 2131821252;
    public static final int wifipay_password_line = 2131821253;
    public static final int wifipay_payresult_style = 2131821254;
    public static final int wifipay_payresult_style_left = 2131821255;
    public static final int wifipay_payresult_style_right = 2131821256;
    public static final int wifipay_payresult_suclin_style = 2131821257;
    public static final int wifipay_phoneNumber_style = 2131821258;
    /**
     * This field and the next take 2131821259 and 2131821260 in the static block. Those values fit
     * between 2131821258 above and 2131821261 below.
     */
    public static final int wifipay_popup_animup;
    public static final int wifipay_quick_option_dialog;
    public static final int wifipay_setting_item = 2131821261;
    public static final int wifipay_setting_item_relative = 2131821262;
    public static final int wifipay_setting_item_text = 2131821263;
    public static final int wifipay_setting_line = 2131821264;
    public static final int wifipay_sms_btn_style = 2131821265;
    public static final int wifipay_statement_sdp = 2131821266;
    public static final int wifipay_submit_btn_face_live_style_ = 2131821267;
    public static final int wifipay_submit_btn_style = 2131821268;
    public static final int wifipay_submit_cztbtn = 2131821269;
    public static final int wifipay_submit_cztbtn_pure = 2131821270;
    public static final int wifipay_submit_cztbtn_style = 2131821271;
    public static final int wifipay_textview_style = 2131821272;
    public static final int wifipay_transfer_submit_btn_style = 2131821273;
    public static final int wifipay_virtual_keyboard_style = 2131821274;
    public static final int wifipay_width_match_height_match = 2131821275;
    public static final int wifipay_width_match_height_wrap = 2131821276;
    public static final int wifipay_width_wrap_height_match = 2131821277;
    public static final int wifipay_width_wrap_height_wrap = 2131821278;
    public static final int wifipay_wx_dialog_padding = 2131821279;
    /**
     * The tail group starting here holds 2131821181 to 2131821184, which come just before
     * wifipay_AppTheme's 2131821185 in number.
     */
    public static final int wifipay_1px_line = 2131821181;
    public static final int wifipay_Animation = 2131821182;
    public static final int wifipay_Animation_ActivityNo = 2131821183;
    public static final int wifipay_Animations_BottomPush = 2131821184;
    public static final int wifipay_font_353535_94 = 2131821219;
    public static final int wifipay_font_9a9a9a_45 = 2131821238;
    /**
     * The largest value in this class, 2131821280.
     */
    public static final int wp_width_match_height_match = 2131821280;

    private R$style() {
    }

    static {
        // A blank static final must be assigned exactly once by the time this initializer
        // finishes, so removing or repeating any of these six lines is a compile error. The block
        // runs once, when the class is initialized. Reading a literal-initialized field from
        // another class does not trigger that, but the first read of any of these six does.
        DialogTheme = 2131820772;
        wifipay_font_0000000_39 = 2131821200;
        protocol_dialog_style = 2131821154;
        wifipay_popup_animup = 2131821259;
        wifipay_quick_option_dialog = 2131821260;
        wifipay_framework_time_dialog = 2131821249;
    }
}
