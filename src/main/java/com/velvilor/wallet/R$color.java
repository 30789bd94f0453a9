/*
 * Gives each color resource a named int ID, so layouts and code can refer to a color by name
 * rather than by raw number. It has 174 entries with IDs from 2131100474 to 2131100647. Each ID is
 * one above the entry before it, and names are in character-code order. Every field is a static
 * final int set from a literal, which makes it a Java constant. Its value is copied into any class
 * that reads it, so a changed value here only reaches classes that are built again.
 */
package com.velvilor.wallet;

/**
 * Holds no state besides its constants and has no methods, so it needs no setup or call order.
 */
public final class R$color {
    /**
     * The first ID is 2131100474. Adding one per line, the 174th and last entry,
     * wiifpay_color_202020, reaches 2131100474 + 173 = 2131100647.
     */
    public static final int wifipay_alertview_bgColor_overlay = 2131100474;
    public static final int wifipay_app_bg = 2131100475;
    public static final int wifipay_bgColor_actionsheet_cancel_nor = 2131100476;
    public static final int wifipay_bgColor_alert_button_press = 2131100477;
    public static final int wifipay_bgColor_alertview_alert = 2131100478;
    public static final int wifipay_bgColor_alertview_alert_start = 2131100479;
    public static final int wifipay_bgColor_divier = 2131100480;
    public static final int wifipay_btn_verify_sms = 2131100481;
    /**
     * The digits in a name such as wifipay_color_000000 belong to the identifier only. The int
     * stored here is the resource ID 2131100482, not a color value, so it has to be resolved
     * through the app's resources before anything is drawn with it.
     */
    public static final int wifipay_color_000000 = 2131100482;
    public static final int wifipay_color_005798 = 2131100483;
    public static final int wifipay_color_006055 = 2131100484;
    public static final int wifipay_color_0062b2 = 2131100485;
    public static final int wifipay_color_006cc5 = 2131100486;
    public static final int wifipay_color_007bda = 2131100487;
    public static final int wifipay_color_007cd9 = 2131100488;
    public static final int wifipay_color_0088f8 = 2131100489;
    public static final int wifipay_color_009687 = 2131100490;
    public static final int wifipay_color_0170ca = 2131100491;
    public static final int wifipay_color_0277d8 = 2131100492;
    /**
     * Java names are case-sensitive, so wifipay_color_0285F0 (2131100493) and wifipay_color_0285f0
     * (2131100494) are two separate resources. Picking the wrong one picks a different ID.
     */
    public static final int wifipay_color_0285F0 = 2131100493;
    public static final int wifipay_color_0285f0 = 2131100494;
    public static final int wifipay_color_0286EE = 2131100495;
    public static final int wifipay_color_02a4f0 = 2131100496;
    public static final int wifipay_color_02c060 = 2131100497;
    public static final int wifipay_color_0378d8 = 2131100498;
    public static final int wifipay_color_060606 = 2131100499;
    public static final int wifipay_color_0B0B0B = 2131100500;
    public static final int wifipay_color_121212 = 2131100501;
    public static final int wifipay_color_1298FF = 2131100502;
    public static final int wifipay_color_161616 = 2131100503;
    public static final int wifipay_color_1766be = 2131100504;
    public static final int wifipay_color_20971f = 2131100505;
    public static final int wifipay_color_228b22 = 2131100506;
    public static final int wifipay_color_2C2C2C = 2131100507;
    public static final int wifipay_color_2e2e2e = 2131100508;
    public static final int wifipay_color_333333 = 2131100509;
    public static final int wifipay_color_33b5e6 = 2131100510;
    public static final int wifipay_color_33ffffff = 2131100511;
    public static final int wifipay_color_353535 = 2131100512;
    public static final int wifipay_color_393a3f = 2131100513;
    public static final int wifipay_color_40416c = 2131100514;
    public static final int wifipay_color_484848 = 2131100515;
    public static final int wifipay_color_484a50 = 2131100516;
    public static final int wifipay_color_4A90E2 = 2131100517;
    public static final int wifipay_color_535353 = 2131100518;
    public static final int wifipay_color_575e66 = 2131100519;
    public static final int wifipay_color_576b95 = 2131100520;
    public static final int wifipay_color_5a6b97 = 2131100521;
    public static final int wifipay_color_5a6d97 = 2131100522;
    public static final int wifipay_color_5d5d5d = 2131100523;
    /**
     * Names with eight characters after the prefix, such as wifipay_color_66006cc5, still hold one
     * resource ID each, like every other entry.
     */
    public static final int wifipay_color_66006cc5 = 2131100524;
    public static final int wifipay_color_660088f8 = 2131100525;
    public static final int wifipay_color_666666 = 2131100526;
    /**
     * The _01 suffix gives a separate ID, 2131100527, one above wifipay_color_666666 (2131100526).
     */
    public static final int wifipay_color_666666_01 = 2131100527;
    public static final int wifipay_color_686f78 = 2131100528;
    public static final int wifipay_color_6e6e6e = 2131100529;
    public static final int wifipay_color_6ebfff = 2131100530;
    /**
     * A short suffix such as 6f sorts ahead of the longer 6f222222 and 6f6e74, because a name that
     * is a prefix of another comes first in character-code order.
     */
    public static final int wifipay_color_6f = 2131100531;
    public static final int wifipay_color_6f222222 = 2131100532;
    public static final int wifipay_color_6f6e74 = 2131100533;
    public static final int wifipay_color_727272 = 2131100534;
    public static final int wifipay_color_73778A = 2131100535;
    public static final int wifipay_color_747474 = 2131100536;
    public static final int wifipay_color_767676 = 2131100537;
    public static final int wifipay_color_777777 = 2131100538;
    public static final int wifipay_color_800285f0 = 2131100539;
    public static final int wifipay_color_808080 = 2131100540;
    public static final int wifipay_color_818181 = 2131100541;
    public static final int wifipay_color_838383 = 2131100542;
    public static final int wifipay_color_848484 = 2131100543;
    public static final int wifipay_color_858585 = 2131100544;
    public static final int wifipay_color_86c8fe = 2131100545;
    public static final int wifipay_color_888888 = 2131100546;
    public static final int wifipay_color_898989 = 2131100547;
    public static final int wifipay_color_8a8a8a = 2131100548;
    public static final int wifipay_color_8acbff = 2131100549;
    public static final int wifipay_color_8c000000 = 2131100550;
    public static final int wifipay_color_92caf5 = 2131100551;
    public static final int wifipay_color_959595 = 2131100552;
    public static final int wifipay_color_999999 = 2131100553;
    public static final int wifipay_color_9a9a9a = 2131100554;
    public static final int wifipay_color_9d9d9d = 2131100555;
    /**
     * Upper-case suffixes come before all lower-case ones, because capital letters have lower
     * character codes. That is why wifipay_color_E64340 (2131100558) comes ahead of
     * wifipay_color_a1a1a1 (2131100563).
     */
    public static final int wifipay_color_B2B2B2 = 2131100556;
    public static final int wifipay_color_CBCBCB = 2131100557;
    public static final int wifipay_color_E64340 = 2131100558;
    public static final int wifipay_color_ECECEC = 2131100559;
    public static final int wifipay_color_F0CE84 = 2131100560;
    public static final int wifipay_color_F7F7F7 = 2131100561;
    public static final int wifipay_color_FCF9F9F8 = 2131100562;
    public static final int wifipay_color_a1a1a1 = 2131100563;
    public static final int wifipay_color_a5a5a5 = 2131100564;
    public static final int wifipay_color_a5cbfe = 2131100565;
    public static final int wifipay_color_a8a8a8 = 2131100566;
    public static final int wifipay_color_acacac = 2131100567;
    public static final int wifipay_color_acdaff = 2131100568;
    public static final int wifipay_color_afafaf = 2131100569;
    public static final int wifipay_color_b4e6fa = 2131100570;
    public static final int wifipay_color_b6b6b6 = 2131100571;
    public static final int wifipay_color_b7b7b7 = 2131100572;
    public static final int wifipay_color_bbbbbb = 2131100573;
    public static final int wifipay_color_bcbcbc = 2131100574;
    public static final int wifipay_color_bebebe = 2131100575;
    /**
     * Names that describe a role, like bindcard_tips and black, sit in the same run as the
     * hex-style names and are ordered with them by character code.
     */
    public static final int wifipay_color_bindcard_tips = 2131100576;
    public static final int wifipay_color_black = 2131100577;
    public static final int wifipay_color_cccccc = 2131100578;
    public static final int wifipay_color_cecece = 2131100579;
    public static final int wifipay_color_cfad59 = 2131100580;
    public static final int wifipay_color_cfcfcf = 2131100581;
    public static final int wifipay_color_d2d2d2 = 2131100582;
    public static final int wifipay_color_d6d6d6 = 2131100583;
    public static final int wifipay_color_d7d7d7 = 2131100584;
    public static final int wifipay_color_d81414 = 2131100585;
    public static final int wifipay_color_d8d8d8 = 2131100586;
    public static final int wifipay_color_d9d9d9 = 2131100587;
    public static final int wifipay_color_dbdbdb = 2131100588;
    public static final int wifipay_color_dcdcdd = 2131100589;
    public static final int wifipay_color_dd5337 = 2131100590;
    public static final int wifipay_color_dedede = 2131100591;
    public static final int wifipay_color_dfcb7e = 2131100592;
    public static final int wifipay_color_dfdfdf = 2131100593;
    public static final int wifipay_color_e1f1ff = 2131100594;
    public static final int wifipay_color_e2e2e2 = 2131100595;
    public static final int wifipay_color_e4e4e4 = 2131100596;
    public static final int wifipay_color_e6e6e6 = 2131100597;
    public static final int wifipay_color_ebebeb = 2131100598;
    public static final int wifipay_color_ed7d17 = 2131100599;
    public static final int wifipay_color_ededed = 2131100600;
    public static final int wifipay_color_eeeeee = 2131100601;
    public static final int wifipay_color_eeeff3 = 2131100602;
    public static final int wifipay_color_ef6f07 = 2131100603;
    public static final int wifipay_color_f1f1f1 = 2131100604;
    public static final int wifipay_color_f2f2f2 = 2131100605;
    public static final int wifipay_color_f4f4f4 = 2131100606;
    public static final int wifipay_color_f5ffffff = 2131100607;
    /**
     * wifipay_color_f74237 and wifipay_color_f74238 differ by one character and by one ID
     * (2131100608 against 2131100609). A typo between them still compiles.
     */
    public static final int wifipay_color_f74237 = 2131100608;
    public static final int wifipay_color_f74238 = 2131100609;
    public static final int wifipay_color_fbfbfb = 2131100610;
    public static final int wifipay_color_ff0101 = 2131100611;
    public static final int wifipay_color_ff9c00 = 2131100612;
    public static final int wifipay_color_ffa939 = 2131100613;
    public static final int wifipay_color_fffcf1 = 2131100614;
    public static final int wifipay_color_ffffff = 2131100615;
    /**
     * wifipay_color_framework_transparent (2131100616) and wifipay_transparent (2131100645) are
     * separate resources, not aliases of one another.
     */
    public static final int wifipay_color_framework_transparent = 2131100616;
    public static final int wifipay_color_keyboard_divider = 2131100617;
    public static final int wifipay_color_preview_mock = 2131100618;
    public static final int wifipay_color_protocol = 2131100619;
    public static final int wifipay_color_real_amount = 2131100620;
    /**
     * wifipay_color_secret_999999 (2131100621) is a different ID from wifipay_color_999999
     * (2131100553), even though both names end in the same digits.
     */
    public static final int wifipay_color_secret_999999 = 2131100621;
    public static final int wifipay_color_secret_F8F8F8 = 2131100622;
    public static final int wifipay_color_white = 2131100623;
    /**
     * The wifipay_color_ entries end at wifipay_color_white (2131100623). The next prefix,
     * wifipay_framework_, carries on at 2131100624 with no gap.
     */
    public static final int wifipay_framework_btn_text_color = 2131100624;
    public static final int wifipay_framework_edit_view_bg = 2131100625;
    public static final int wifipay_framework_text_view_bg = 2131100626;
    /**
     * wifipay_line_dbdbdb (2131100630) is its own resource, separate from wifipay_color_dbdbdb
     * (2131100588).
     */
    public static final int wifipay_line_212121 = 2131100627;
    public static final int wifipay_line_b9b9b9 = 2131100628;
    public static final int wifipay_line_c3c3c3 = 2131100629;
    public static final int wifipay_line_dbdbdb = 2131100630;
    public static final int wifipay_line_dddddd = 2131100631;
    public static final int wifipay_list_primary_text_color_normal = 2131100632;
    /**
     * Names sharing the wifipay_pickerview_ prefix sit together only because of their shared
     * prefix. Nothing in this class ties them together in any other way.
     */
    public static final int wifipay_pickerview_bg_topbar = 2131100633;
    public static final int wifipay_pickerview_timebtn_nor = 2131100634;
    public static final int wifipay_pickerview_timebtn_pre = 2131100635;
    public static final int wifipay_pickerview_topbar_title = 2131100636;
    /**
     * wifipay_textColor_ names use an upper-case C, so they sort ahead of wifipay_transfer_ and
     * wifipay_transparent.
     */
    public static final int wifipay_textColor_actionsheet_msg = 2131100637;
    public static final int wifipay_textColor_actionsheet_title = 2131100638;
    public static final int wifipay_textColor_alert_button_cancel = 2131100639;
    public static final int wifipay_textColor_alert_button_destructive = 2131100640;
    public static final int wifipay_textColor_alert_button_others = 2131100641;
    public static final int wifipay_textColor_alert_msg = 2131100642;
    public static final int wifipay_textColor_alert_title = 2131100643;
    public static final int wifipay_transfer_submit_btn_color = 2131100644;
    public static final int wifipay_transparent = 2131100645;
    /**
     * wifpay_color_eeeeee (2131100646) is a separate ID from wifipay_color_eeeeee (2131100601).
     * Its prefix has one letter fewer, so it sorts after every wifipay_ name.
     */
    public static final int wifpay_color_eeeeee = 2131100646;
    /**
     * wiifpay_color_202020 sorts last, since its third character 'i' follows the 'f' of both other
     * prefixes. It holds the highest ID, 2131100647.
     */
    public static final int wiifpay_color_202020 = 2131100647;

    /**
     * The private constructor, together with the final class, stops anyone from creating or
     * subclassing this holder.
     */
    private R$color() {
    }
}
