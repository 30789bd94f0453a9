/*
 * Holds one named int constant per dimension entry, under names prefixed wifipay_ or wp_, so other
 * code can refer to a dimension by a fixed field instead of a bare number. The class only stores
 * values: it has no methods, shared mutable state or order of calls, and its constructor is
 * private, so it is used purely through static field reads. The 230 fields run from 0x7f070211 to
 * 0x7f0702f6, and each value is exactly one more than the one above it. That means the values are
 * all distinct, and their order matches the text order of the field names.
 */
package com.velvilor.wallet;

/**
 * Declared final with a private constructor, so it can be neither subclassed nor instantiated, and
 * every field is reached as R$dimen.name. Because every field is static final int with a literal
 * initializer, each is a compile-time constant in Java, and javac copies the number into any class
 * that reads it. If a value here changes, callers compiled earlier keep the old number until they
 * are recompiled.
 */
public final class R$dimen
{

    /**
     * This is the lowest value in the class. Each following field adds one, so
     * wifipay_arrow_width_height is 0x7f070211 + 1 = 0x7f070212. Inserting a field in the middle
     * by hand without shifting the rest would create a duplicate, and any switch using both
     * constants as case labels would then fail to compile.
     */
    public static final int wifipay_amount_edittext_height = 0x7f070211;
    public static final int wifipay_arrow_width_height = 0x7f070212;
    public static final int wifipay_bank_logo_width_height = 0x7f070213;
    public static final int wifipay_bill_details_header_logo_width = 0x7f070214;
    public static final int wifipay_bill_details_helper_height = 0x7f070215;
    public static final int wifipay_bill_indicator_right_padding = 0x7f070216;
    public static final int wifipay_bill_list_item_first_margintop = 0x7f070217;
    public static final int wifipay_bill_list_item_height = 0x7f070218;
    public static final int wifipay_bill_list_item_month_height = 0x7f070219;
    public static final int wifipay_bill_list_item_padding = 0x7f07021a;
    public static final int wifipay_bill_list_item_third_margintop = 0x7f07021b;
    public static final int wifipay_bill_no_trade_hdpi = 0x7f07021c;
    /**
     * The two corner-radius names differ only by the _27 suffix and get adjacent values,
     * 0x7f07021d and 0x7f07021e. Code that picks one over the other must use the field name,
     * because nothing in the numbers relates to the 27.
     */
    public static final int wifipay_common_corners_radius = 0x7f07021d;
    public static final int wifipay_common_corners_radius_27 = 0x7f07021e;
    public static final int wifipay_edit_text_height = 0x7f07021f;
    /**
     * The number in a name is not the field's value. wifipay_font_size_100_px holds 0x7f070220,
     * not 100, so reading one of these fields and using it directly as a text size would give a
     * meaningless size rather than the one the name suggests.
     */
    public static final int wifipay_font_size_100_px = 0x7f070220;
    public static final int wifipay_font_size_110_px = 0x7f070221;
    public static final int wifipay_font_size_138_px = 0x7f070222;
    public static final int wifipay_font_size_140_px = 0x7f070223;
    /**
     * The font-size names sort as text, not by number. That is why 100_px, 110_px, 138_px and
     * 140_px come before 24_px. The size order therefore cannot be inferred from the constants,
     * for example 0x7f070220 for 100 is below 0x7f070224 for 24.
     */
    public static final int wifipay_font_size_24_px = 0x7f070224;
    public static final int wifipay_font_size_27_px = 0x7f070225;
    public static final int wifipay_font_size_28_px = 0x7f070226;
    public static final int wifipay_font_size_30_px = 0x7f070227;
    public static final int wifipay_font_size_32_px = 0x7f070228;
    public static final int wifipay_font_size_34_px = 0x7f070229;
    public static final int wifipay_font_size_35_px = 0x7f07022a;
    public static final int wifipay_font_size_36_px = 0x7f07022b;
    public static final int wifipay_font_size_37_px = 0x7f07022c;
    public static final int wifipay_font_size_38_px = 0x7f07022d;
    public static final int wifipay_font_size_39_px = 0x7f07022e;
    public static final int wifipay_font_size_40_px = 0x7f07022f;
    public static final int wifipay_font_size_42_px = 0x7f070230;
    public static final int wifipay_font_size_44_px = 0x7f070231;
    public static final int wifipay_font_size_45_px = 0x7f070232;
    public static final int wifipay_font_size_46_px = 0x7f070233;
    public static final int wifipay_font_size_48_px = 0x7f070234;
    public static final int wifipay_font_size_50_px = 0x7f070235;
    public static final int wifipay_font_size_52_px = 0x7f070236;
    public static final int wifipay_font_size_54_px = 0x7f070237;
    public static final int wifipay_font_size_56_px = 0x7f070238;
    /**
     * This is the only font-size name ending in _sp rather than _px. It falls between 56_px at
     * 0x7f070238 and 58_px at 0x7f07023a because "56_s" sorts after "56_p" and before "58".
     */
    public static final int wifipay_font_size_56_sp = 0x7f070239;
    public static final int wifipay_font_size_58_px = 0x7f07023a;
    public static final int wifipay_font_size_60_px = 0x7f07023b;
    public static final int wifipay_font_size_63_px = 0x7f07023c;
    public static final int wifipay_font_size_66_px = 0x7f07023d;
    public static final int wifipay_font_size_68_px = 0x7f07023e;
    public static final int wifipay_font_size_70_px = 0x7f07023f;
    public static final int wifipay_font_size_81_px = 0x7f070240;
    public static final int wifipay_font_size_83_px = 0x7f070241;
    public static final int wifipay_font_size_88_px = 0x7f070242;
    public static final int wifipay_font_size_94_px = 0x7f070243;
    /**
     * The group of framework_ names begins here. The words between the prefix and the last segment
     * only decide where a field sorts, and so which value it gets. They have no effect on how the
     * field behaves.
     */
    public static final int wifipay_framework_divide_width = 0x7f070244;
    public static final int wifipay_framework_edit_view_height = 0x7f070245;
    public static final int wifipay_framework_text_view_height = 0x7f070246;
    public static final int wifipay_home_banner_height = 0x7f070247;
    public static final int wifipay_home_banner_indicator_height = 0x7f070248;
    public static final int wifipay_home_banner_indicator_marginbottom = 0x7f070249;
    public static final int wifipay_home_banner_viewpager_height = 0x7f07024a;
    public static final int wifipay_home_banner_viewpager_margintop = 0x7f07024b;
    /**
     * Names with mixed case, such as marginTop here and drawablePadding below, still fall in plain
     * character order. Their position depends on the earlier letters, so case makes no difference
     * to where these entries land.
     */
    public static final int wifipay_home_content_item_firsttext_marginTop = 0x7f07024c;
    public static final int wifipay_home_content_item_image_width = 0x7f07024d;
    public static final int wifipay_home_content_item_secondtext_marginTop = 0x7f07024e;
    public static final int wifipay_home_content_item_tag_height = 0x7f07024f;
    public static final int wifipay_home_content_item_tag_marrgin_right = 0x7f070250;
    public static final int wifipay_home_content_item_tag_marrgin_top = 0x7f070251;
    public static final int wifipay_home_content_item_tag_width = 0x7f070252;
    public static final int wifipay_home_content_webview_progress_height = 0x7f070253;
    public static final int wifipay_home_header_animation_height = 0x7f070254;
    public static final int wifipay_home_header_content_item_number_margintop = 0x7f070255;
    public static final int wifipay_home_header_content_item_text_margintop = 0x7f070256;
    public static final int wifipay_home_header_content_item_width = 0x7f070257;
    public static final int wifipay_home_header_height = 0x7f070258;
    public static final int wifipay_home_title_number_drawablePadding = 0x7f070259;
    public static final int wifipay_home_title_number_marginleft = 0x7f07025a;
    /**
     * The padding names mix bare numbers with a dp suffix and still sort as text. After padding_10
     * and padding_12dp comes padding_15, and padding_2dp at 0x7f070260 follows padding_20 and
     * padding_20dp. Callers choosing a padding must go by the name, not by neighbouring values.
     */
    public static final int wifipay_padding_10 = 0x7f07025b;
    public static final int wifipay_padding_12dp = 0x7f07025c;
    public static final int wifipay_padding_15 = 0x7f07025d;
    public static final int wifipay_padding_20 = 0x7f07025e;
    public static final int wifipay_padding_20dp = 0x7f07025f;
    public static final int wifipay_padding_2dp = 0x7f070260;
    public static final int wifipay_padding_3 = 0x7f070261;
    public static final int wifipay_padding_30 = 0x7f070262;
    public static final int wifipay_padding_4 = 0x7f070263;
    public static final int wifipay_padding_40 = 0x7f070264;
    public static final int wifipay_padding_5 = 0x7f070265;
    public static final int wifipay_padding_50 = 0x7f070266;
    public static final int wifipay_padding_60 = 0x7f070267;
    public static final int wifipay_padding_7 = 0x7f070268;
    public static final int wifipay_padding_8 = 0x7f070269;
    public static final int wifipay_padding_80 = 0x7f07026a;
    /**
     * The padding_hdpi_ names follow the same text ordering. padding_hdpi_110, padding_hdpi_150
     * and padding_hdpi_18 sit between padding_hdpi_10 and padding_hdpi_20, and padding_hdpi_5 at
     * 0x7f070273 sits near the end of the run.
     */
    public static final int wifipay_padding_hdpi_10 = 0x7f07026b;
    public static final int wifipay_padding_hdpi_110 = 0x7f07026c;
    public static final int wifipay_padding_hdpi_150 = 0x7f07026d;
    public static final int wifipay_padding_hdpi_18 = 0x7f07026e;
    public static final int wifipay_padding_hdpi_20 = 0x7f07026f;
    public static final int wifipay_padding_hdpi_30 = 0x7f070270;
    public static final int wifipay_padding_hdpi_350 = 0x7f070271;
    public static final int wifipay_padding_hdpi_40 = 0x7f070272;
    public static final int wifipay_padding_hdpi_5 = 0x7f070273;
    public static final int wifipay_padding_hdpi_60 = 0x7f070274;
    /**
     * The bar-code width and height are separate fields with adjacent values. The QR-code field
     * that follows covers both sides with one value, so code sizing the two codes reads a
     * different number of constants for each.
     */
    public static final int wifipay_pay_bar_code_height = 0x7f070275;
    public static final int wifipay_pay_bar_code_width = 0x7f070276;
    public static final int wifipay_pay_qr_code_width_height = 0x7f070277;
    public static final int wifipay_pull_to_refresh_image_width = 0x7f070278;
    public static final int wifipay_remian_header_height = 0x7f070279;
    public static final int wifipay_result_icon_width_height = 0x7f07027a;
    public static final int wifipay_setting_approve_height = 0x7f07027b;
    public static final int wifipay_setting_approve_width = 0x7f07027c;
    public static final int wifipay_setting_margin_left = 0x7f07027d;
    public static final int wifipay_setting_name_approve_height = 0x7f07027e;
    public static final int wifipay_setting_new_height = 0x7f07027f;
    public static final int wifipay_setting_new_width = 0x7f070280;
    public static final int wifipay_stub_dialog_height = 0x7f070281;
    public static final int wifipay_stub_dialog_width = 0x7f070282;
    public static final int wifipay_suggest_area_height = 0x7f070283;
    /**
     * The xxh_space_ group begins at 0x7f070284. Inside it, 100px sorts before 10px because the
     * digit 0 comes before the letter p. The next values are 101px at 0x7f070285 and 10px at
     * 0x7f07028a, five steps later.
     */
    public static final int wifipay_xxh_space_100px = 0x7f070284;
    public static final int wifipay_xxh_space_101px = 0x7f070285;
    public static final int wifipay_xxh_space_102px = 0x7f070286;
    public static final int wifipay_xxh_space_103px = 0x7f070287;
    public static final int wifipay_xxh_space_104px = 0x7f070288;
    public static final int wifipay_xxh_space_108px = 0x7f070289;
    public static final int wifipay_xxh_space_10px = 0x7f07028a;
    public static final int wifipay_xxh_space_110px = 0x7f07028b;
    public static final int wifipay_xxh_space_11px = 0x7f07028c;
    public static final int wifipay_xxh_space_120px = 0x7f07028d;
    public static final int wifipay_xxh_space_124px = 0x7f07028e;
    public static final int wifipay_xxh_space_126px = 0x7f07028f;
    public static final int wifipay_xxh_space_12px = 0x7f070290;
    public static final int wifipay_xxh_space_130px = 0x7f070291;
    public static final int wifipay_xxh_space_132px = 0x7f070292;
    public static final int wifipay_xxh_space_134px = 0x7f070293;
    public static final int wifipay_xxh_space_135px = 0x7f070294;
    public static final int wifipay_xxh_space_138px = 0x7f070295;
    public static final int wifipay_xxh_space_13px = 0x7f070296;
    public static final int wifipay_xxh_space_140px = 0x7f070297;
    public static final int wifipay_xxh_space_142px = 0x7f070298;
    public static final int wifipay_xxh_space_144px = 0x7f070299;
    public static final int wifipay_xxh_space_146px = 0x7f07029a;
    public static final int wifipay_xxh_space_147px = 0x7f07029b;
    public static final int wifipay_xxh_space_148px = 0x7f07029c;
    public static final int wifipay_xxh_space_14px = 0x7f07029d;
    public static final int wifipay_xxh_space_150px = 0x7f07029e;
    public static final int wifipay_xxh_space_15px = 0x7f07029f;
    public static final int wifipay_xxh_space_162px = 0x7f0702a0;
    public static final int wifipay_xxh_space_164px = 0x7f0702a1;
    public static final int wifipay_xxh_space_167px = 0x7f0702a2;
    public static final int wifipay_xxh_space_16px = 0x7f0702a3;
    public static final int wifipay_xxh_space_175px = 0x7f0702a4;
    public static final int wifipay_xxh_space_17px = 0x7f0702a5;
    public static final int wifipay_xxh_space_184px = 0x7f0702a6;
    public static final int wifipay_xxh_space_18px = 0x7f0702a7;
    public static final int wifipay_xxh_space_190px = 0x7f0702a8;
    /**
     * xxh_space_1px lands at 0x7f0702a9, after 190px, because "1p" sorts after "19". The smallest
     * number in the group therefore does not hold the smallest value in it.
     */
    public static final int wifipay_xxh_space_1px = 0x7f0702a9;
    public static final int wifipay_xxh_space_205px = 0x7f0702aa;
    public static final int wifipay_xxh_space_20px = 0x7f0702ab;
    public static final int wifipay_xxh_space_211px = 0x7f0702ac;
    public static final int wifipay_xxh_space_217px = 0x7f0702ad;
    public static final int wifipay_xxh_space_22px = 0x7f0702ae;
    public static final int wifipay_xxh_space_23px = 0x7f0702af;
    public static final int wifipay_xxh_space_241px = 0x7f0702b0;
    public static final int wifipay_xxh_space_245px = 0x7f0702b1;
    public static final int wifipay_xxh_space_24px = 0x7f0702b2;
    public static final int wifipay_xxh_space_25px = 0x7f0702b3;
    public static final int wifipay_xxh_space_26px = 0x7f0702b4;
    public static final int wifipay_xxh_space_27px = 0x7f0702b5;
    public static final int wifipay_xxh_space_285px = 0x7f0702b6;
    public static final int wifipay_xxh_space_28px = 0x7f0702b7;
    public static final int wifipay_xxh_space_29px = 0x7f0702b8;
    /**
     * xxh_space_2px lands at 0x7f0702b9, after 29px, by the same text rule. A search by value
     * across this group has to use the field names, since numeric order and value order differ.
     */
    public static final int wifipay_xxh_space_2px = 0x7f0702b9;
    public static final int wifipay_xxh_space_30px = 0x7f0702ba;
    public static final int wifipay_xxh_space_311px = 0x7f0702bb;
    public static final int wifipay_xxh_space_312px = 0x7f0702bc;
    public static final int wifipay_xxh_space_315px = 0x7f0702bd;
    public static final int wifipay_xxh_space_318px = 0x7f0702be;
    public static final int wifipay_xxh_space_32px = 0x7f0702bf;
    public static final int wifipay_xxh_space_33px = 0x7f0702c0;
    public static final int wifipay_xxh_space_34px = 0x7f0702c1;
    public static final int wifipay_xxh_space_36px = 0x7f0702c2;
    public static final int wifipay_xxh_space_37px = 0x7f0702c3;
    public static final int wifipay_xxh_space_38px = 0x7f0702c4;
    public static final int wifipay_xxh_space_39px = 0x7f0702c5;
    public static final int wifipay_xxh_space_3px = 0x7f0702c6;
    public static final int wifipay_xxh_space_40px = 0x7f0702c7;
    public static final int wifipay_xxh_space_42px = 0x7f0702c8;
    public static final int wifipay_xxh_space_43px = 0x7f0702c9;
    /**
     * The three-digit 450px sorts between 43px and 45px, at 0x7f0702ca. 480px likewise falls
     * between 47px and 48px. Any loop or table that walks these constants in value order sees
     * sizes in this mixed order, not ascending.
     */
    public static final int wifipay_xxh_space_450px = 0x7f0702ca;
    public static final int wifipay_xxh_space_45px = 0x7f0702cb;
    public static final int wifipay_xxh_space_47px = 0x7f0702cc;
    public static final int wifipay_xxh_space_480px = 0x7f0702cd;
    public static final int wifipay_xxh_space_48px = 0x7f0702ce;
    public static final int wifipay_xxh_space_50px = 0x7f0702cf;
    public static final int wifipay_xxh_space_51px = 0x7f0702d0;
    public static final int wifipay_xxh_space_54px = 0x7f0702d1;
    public static final int wifipay_xxh_space_55px = 0x7f0702d2;
    public static final int wifipay_xxh_space_56px = 0x7f0702d3;
    public static final int wifipay_xxh_space_58px = 0x7f0702d4;
    public static final int wifipay_xxh_space_59px = 0x7f0702d5;
    public static final int wifipay_xxh_space_5px = 0x7f0702d6;
    public static final int wifipay_xxh_space_60px = 0x7f0702d7;
    public static final int wifipay_xxh_space_62px = 0x7f0702d8;
    public static final int wifipay_xxh_space_63px = 0x7f0702d9;
    public static final int wifipay_xxh_space_64px = 0x7f0702da;
    public static final int wifipay_xxh_space_65px = 0x7f0702db;
    public static final int wifipay_xxh_space_66px = 0x7f0702dc;
    public static final int wifipay_xxh_space_67px = 0x7f0702dd;
    public static final int wifipay_xxh_space_68px = 0x7f0702de;
    public static final int wifipay_xxh_space_69px = 0x7f0702df;
    /**
     * 700px sits just before 70px, and the value then continues with 0x7f0702e1. The rule that
     * every value is one more than the last holds straight through this change in the number of
     * digits.
     */
    public static final int wifipay_xxh_space_700px = 0x7f0702e0;
    public static final int wifipay_xxh_space_70px = 0x7f0702e1;
    public static final int wifipay_xxh_space_72px = 0x7f0702e2;
    public static final int wifipay_xxh_space_74px = 0x7f0702e3;
    public static final int wifipay_xxh_space_75px = 0x7f0702e4;
    public static final int wifipay_xxh_space_77px = 0x7f0702e5;
    public static final int wifipay_xxh_space_78px = 0x7f0702e6;
    public static final int wifipay_xxh_space_80px = 0x7f0702e7;
    public static final int wifipay_xxh_space_81px = 0x7f0702e8;
    public static final int wifipay_xxh_space_82px = 0x7f0702e9;
    public static final int wifipay_xxh_space_83px = 0x7f0702ea;
    public static final int wifipay_xxh_space_84px = 0x7f0702eb;
    public static final int wifipay_xxh_space_86px = 0x7f0702ec;
    public static final int wifipay_xxh_space_87px = 0x7f0702ed;
    public static final int wifipay_xxh_space_8px = 0x7f0702ee;
    /**
     * 906px comes before 90px for the same reason as 100px. 9px is the last xxh_space_ entry, at
     * 0x7f0702f4, only because "9p" sorts after "98".
     */
    public static final int wifipay_xxh_space_906px = 0x7f0702ef;
    public static final int wifipay_xxh_space_90px = 0x7f0702f0;
    public static final int wifipay_xxh_space_92px = 0x7f0702f1;
    public static final int wifipay_xxh_space_95px = 0x7f0702f2;
    public static final int wifipay_xxh_space_98px = 0x7f0702f3;
    public static final int wifipay_xxh_space_9px = 0x7f0702f4;
    /**
     * The wp_ names come after every wifipay_ name because "wp" sorts after "wi". They continue
     * the same sequence, so wp_home_content_webview_progress_height holds 0x7f0702f5, one more
     * than the last wifipay_ field.
     */
    public static final int wp_home_content_webview_progress_height = 0x7f0702f5;
    /**
     * This is the highest value in the class, 0x7f0702f6. It sits 229 steps above the first field,
     * which matches the 230 fields counted from first to last with a step of one.
     */
    public static final int wp_padding_10 = 0x7f0702f6;

    /**
     * The empty private constructor is the only constructor, so code outside the class cannot
     * create an instance. All use goes through the static constants above.
     */
    private R$dimen()
    {

    }
}
