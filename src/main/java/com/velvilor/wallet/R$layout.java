/*
 * Gives each screen, list row, dialog and widget layout of the wallet module an int resource
 * identifier, for use wherever the Android framework expects a layout ID, for example in
 * setContentView or LayoutInflater.inflate. The class only holds values: there is no logic, no
 * mutable state and no order in which anything must be called. Each field has a literal
 * initializer, so each is a compile-time constant. The compiler copies the number into every class
 * that reads it, and the field can serve as a switch case label. Because of that copying, changing
 * a value here has no effect on other classes until they are recompiled.
 */
package com.velvilor.wallet;

/**
 * Being final with a private constructor, the class cannot be subclassed or instantiated from
 * other classes, so the fields are reached only statically, for example
 * R$layout.wifipay_activity_home.
 */
public final class R$layout {
    /**
     * The declaration order does not follow the values. This entry is 2131493783, well above the
     * 2131492907 on the last lines and below the wifipay_ run that follows it.
     */
    public static final int liveness_layout = 2131493783;
    /**
     * From here the wifipay_activity_ values mostly rise by one per name: 2131494023, 2131494024,
     * 2131494025 and so on. Where a number is skipped, the field holding it is declared further
     * down.
     */
    public static final int wifipay_activity_authentication = 2131494023;
    public static final int wifipay_activity_bank_list = 2131494024;
    public static final int wifipay_activity_barcode = 2131494025;
    public static final int wifipay_activity_coupon_listview_footer = 2131494026;
    public static final int wifipay_activity_deposit_select_card = 2131494027;
    public static final int wifipay_activity_deposit_selectcard_item = 2131494028;
    public static final int wifipay_activity_deposit_transfer_withdraw_password = 2131494029;
    public static final int wifipay_activity_face_live_agreement = 2131494030;
    /**
     * The jump from 2131494030 to 2131494032 is not a hole: 2131494031 belongs to
     * wifipay_activity_face_live_agreement_ks, declared in the second block below.
     */
    public static final int wifipay_activity_fail = 2131494032;
    public static final int wifipay_activity_home = 2131494033;
    public static final int wifipay_activity_home_gridview_item = 2131494034;
    public static final int wifipay_activity_home_main = 2131494035;
    /**
     * The numbers 2131494036 and 2131494037 skipped before this entry belong to
     * wifipay_activity_hybrid and wifipay_activity_idcard_check further down. The numbers after
     * it, 2131494039 through 2131494041, likewise appear in that later block.
     */
    public static final int wifipay_activity_idcard_check_fail = 2131494038;
    public static final int wifipay_activity_new_home_gridview_item = 2131494042;
    public static final int wifipay_activity_order_confirm = 2131494044;
    /**
     * The gap from 2131494044 to 2131494050 is filled by the five password-screen layouts in the
     * second block, which hold 2131494045 through 2131494049.
     */
    public static final int wifipay_activity_pay_confirm = 2131494050;
    public static final int wifipay_activity_payment_code = 2131494051;
    public static final int wifipay_activity_payresult_success = 2131494052;
    public static final int wifipay_activity_select_card = 2131494059;
    public static final int wifipay_activity_select_coupon = 2131494060;
    public static final int wifipay_activity_selectcard_item = 2131494061;
    public static final int wifipay_activity_selectcoupon_item = 2131494062;
    public static final int wifipay_activity_success = 2131494064;
    public static final int wifipay_activity_take_bankcard = 2131494066;
    public static final int wifipay_activity_take_idcard = 2131494067;
    public static final int wifipay_activity_transfer_time = 2131494070;
    public static final int wifipay_activity_withdraw_select_card = 2131494073;
    public static final int wifipay_activity_withdraw_select_card_item = 2131494074;
    public static final int wifipay_alertview_data = 2131494075;
    public static final int wifipay_fragment_new_card_detail = 2131494084;
    public static final int wifipay_fragment_new_card_no = 2131494085;
    /**
     * Values 2131494093 and 2131494094 come after this 2131494092 in number, but they are declared
     * among the fragment entries of the second block, in reverse order.
     */
    public static final int wifipay_fragment_show_photo = 2131494092;
    public static final int wifipay_home_bill_main = 2131494110;
    public static final int wifipay_home_bill_main_footer = 2131494111;
    public static final int wifipay_home_bill_main_header = 2131494112;
    public static final int wifipay_include_alertheader = 2131494116;
    public static final int wifipay_layout_home_enter_advert = 2131494127;
    public static final int wifipay_layout_home_exit_advert = 2131494128;
    public static final int wifipay_manager_bankcard_item = 2131494131;
    public static final int wifipay_mobile_phone_description = 2131494133;
    public static final int wifipay_payment_code_popup = 2131494135;
    public static final int wifipay_select_card_item = 2131494137;
    public static final int wifipay_verify_llview = 2131494145;
    public static final int wifipay_view_home_banner = 2131494148;
    /**
     * The largest layout value in the class, 2131494160. The fields after it drop back to lower
     * numbers.
     */
    public static final int wp_aty_home_webview = 2131494160;
    /**
     * A second block starts here. Its values fill the numbers skipped above, so the two blocks
     * together form one interleaved range rather than two separate ones.
     */
    public static final int wifi_pay_base_fragment = 2131494021;
    public static final int wifipay_activity_add_card_pay = 2131494022;
    public static final int wifipay_activity_face_live_agreement_ks = 2131494031;
    public static final int wifipay_activity_hybrid = 2131494036;
    public static final int wifipay_activity_idcard_check = 2131494037;
    public static final int wifipay_activity_identify_fail = 2131494039;
    public static final int wifipay_activity_identify_result = 2131494040;
    public static final int wifipay_activity_module_title = 2131494041;
    public static final int wifipay_activity_no_realname = 2131494043;
    public static final int wifipay_activity_password = 2131494045;
    public static final int wifipay_activity_password_bindcard_verify = 2131494046;
    public static final int wifipay_activity_password_general = 2131494047;
    public static final int wifipay_activity_password_recovery = 2131494048;
    public static final int wifipay_activity_password_recovery_verify = 2131494049;
    public static final int wifipay_activity_perfect_user_info = 2131494053;
    public static final int wifipay_activity_qrcode = 2131494054;
    public static final int wifipay_activity_realname_success = 2131494055;
    public static final int wifipay_activity_realname_upload_idcard = 2131494056;
    public static final int wifipay_activity_redpackage_refund = 2131494057;
    public static final int wifipay_activity_secret_free = 2131494058;
    public static final int wifipay_activity_sms_validator = 2131494063;
    public static final int wifipay_activity_suggest_feedback = 2131494065;
    public static final int wifipay_activity_thaw_account = 2131494068;
    public static final int wifipay_activity_transfer_amount_input = 2131494069;
    public static final int wifipay_activity_upload_recognition = 2131494071;
    public static final int wifipay_activity_validate_idcard = 2131494072;
    public static final int wifipay_amount_enter = 2131494076;
    public static final int wifipay_auth_country_code_select = 2131494077;
    public static final int wifipay_auth_item_country = 2131494078;
    public static final int wifipay_custom_toast = 2131494079;
    public static final int wifipay_date_picker_dialog = 2131494080;
    public static final int wifipay_dialog_bindcard_tips = 2131494081;
    public static final int wifipay_fragment_deposit_input = 2131494082;
    public static final int wifipay_fragment_hybrid = 2131494083;
    public static final int wifipay_fragment_not_realname = 2131494086;
    public static final int wifipay_fragment_not_realname_upload_info = 2131494087;
    public static final int wifipay_fragment_pay_result = 2131494088;
    public static final int wifipay_fragment_person_profession_item = 2131494089;
    public static final int wifipay_fragment_retrieve_pp_card = 2131494090;
    public static final int wifipay_fragment_retrieve_pp_verify = 2131494091;
    /**
     * This entry holds 2131494094 but is declared before the 2131494093 on the next line. The
     * order makes no difference to Java, because each field is an independent constant.
     */
    public static final int wifipay_fragment_upload_id_card = 2131494094;
    public static final int wifipay_fragment_transfer_account_input = 2131494093;
    public static final int wifipay_fragment_withdraw_amount_input = 2131494095;
    /**
     * The wifipay_framework_ entries hold the consecutive run from 2131494096 to 2131494104,
     * between the fragment layouts and the home layouts.
     */
    public static final int wifipay_framework_base_activity = 2131494096;
    public static final int wifipay_framework_dialog_alert = 2131494097;
    public static final int wifipay_framework_dialog_loading = 2131494098;
    public static final int wifipay_framework_dialog_pay_loading = 2131494099;
    public static final int wifipay_framework_edit_text_view = 2131494100;
    public static final int wifipay_framework_layout_time_dialog = 2131494101;
    public static final int wifipay_framework_two_text_view = 2131494102;
    public static final int wifipay_framework_view_layer = 2131494103;
    public static final int wifipay_framework_viewstub_edit_text_clear = 2131494104;
    public static final int wifipay_home_advert_default = 2131494105;
    public static final int wifipay_home_bill_detail_item = 2131494106;
    public static final int wifipay_home_bill_details = 2131494107;
    public static final int wifipay_home_bill_list_header = 2131494108;
    public static final int wifipay_home_bill_list_item = 2131494109;
    /**
     * The jump from 2131494109 to 2131494113 is covered by the three wifipay_home_bill_main
     * entries in the first block, which hold 2131494110 to 2131494112.
     */
    public static final int wifipay_home_content_header_title = 2131494113;
    public static final int wifipay_home_remain_main = 2131494114;
    public static final int wifipay_home_setting_main = 2131494115;
    public static final int wifipay_include_checkbox = 2131494117;
    public static final int wifipay_include_secret_checkbox = 2131494118;
    public static final int wifipay_item_alertbutton = 2131494119;
    public static final int wifipay_item_transfer_linkman = 2131494120;
    public static final int wifipay_layout_advert_img_view = 2131494121;
    /**
     * The alert-view layouts take 2131494122 to 2131494126, one value per variant: plain, action
     * sheet, alert, horizontal alert and vertical alert.
     */
    public static final int wifipay_layout_alertview = 2131494122;
    public static final int wifipay_layout_alertview_actionsheet = 2131494123;
    public static final int wifipay_layout_alertview_alert = 2131494124;
    public static final int wifipay_layout_alertview_alert_horizontal = 2131494125;
    public static final int wifipay_layout_alertview_alert_vertical = 2131494126;
    public static final int wifipay_layout_marquee_view = 2131494129;
    public static final int wifipay_manager_bankcard_bottom_item = 2131494130;
    public static final int wifipay_manager_bankcard_newcard = 2131494132;
    public static final int wifipay_pay_entry = 2131494134;
    public static final int wifipay_protocol_item = 2131494136;
    public static final int wifipay_select_card_item_wx = 2131494138;
    public static final int wifipay_setting_pay_item = 2131494139;
    public static final int wifipay_setting_personal_data = 2131494140;
    public static final int wifipay_setting_remainpay_item = 2131494141;
    public static final int wifipay_sms_verify_layout = 2131494142;
    public static final int wifipay_transfer_explain_dialog = 2131494143;
    public static final int wifipay_unverification_code = 2131494144;
    public static final int wifipay_view_alert = 2131494146;
    public static final int wifipay_view_barcode_tips = 2131494147;
    public static final int wifipay_view_home_grid = 2131494149;
    public static final int wifipay_view_home_head = 2131494150;
    public static final int wifipay_view_protocol = 2131494151;
    public static final int wifipay_view_qrcode = 2131494152;
    public static final int wifipay_view_qrcode_tips = 2131494153;
    public static final int wifipay_view_refund = 2131494154;
    public static final int wifipay_virtual_keyboard_item = 2131494155;
    public static final int wifipay_virtual_keyboard_layout = 2131494156;
    public static final int wifipay_wifiactivity_fragment_card_detail = 2131494157;
    /**
     * The smallest value in the class, 2131492907, which sits far below the wifipay_ range. It is
     * declared in a short tail group together with two other names.
     */
    public static final int activity_blank = 2131492907;
    public static final int bottom_title_layout = 2131493028;
    /**
     * This value, 2131493782, is exactly one below liveness_layout's 2131493783 at the top of the
     * class.
     */
    public static final int liveness_detection_step = 2131493782;

    /**
     * The empty private constructor is the only constructor, so no instance can be created with
     * new from outside this class.
     */
    private R$layout() {
    }
}
