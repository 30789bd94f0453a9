/*
 * Maps each drawable resource name of the wallet package to the integer id that Android resource
 * calls such as Resources.getDrawable or ImageView.setImageResource take. Every member is a static
 * final int, so callers read the values directly, with no instance to create and no setup call to
 * make first. The ids rise with the alphabetical order of the names, from 2131232130 for
 * liveness_head to 2131232872 for wp_webview_progress_color. The range has gaps, so no id should
 * be computed from another by arithmetic.
 */
package com.velvilor.wallet;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated. It is just a namespace for the constants below.
 */
public final class R$drawable {
    /**
     * Each field is a compile-time constant, so javac copies its value into every class that reads
     * it. A number changed here reaches earlier-compiled callers only after they are rebuilt
     * against this class.
     */
    public static final int liveness_head = 2131232130;

    public static final int liveness_layout_camera_mask = 2131232131;

    public static final int liveness_layout_head_mask = 2131232132;

    public static final int liveness_phoneimage = 2131232133;

    /**
     * loadingback is 2131232136, three above liveness_phoneimage at 2131232133, which shows that
     * the numbering here is not contiguous across the whole class.
     */
    public static final int loadingback = 2131232136;

    /**
     * The three loding_dot ids are 2131232139, 2131232140 and 2131232141. Picking one as
     * loding_dot1 + i works only while they stay adjacent, so naming each constant directly is the
     * robust choice.
     */
    public static final int loding_dot1 = 2131232139;

    public static final int loding_dot2 = 2131232140;

    public static final int loding_dot3 = 2131232141;

    /**
     * The seven oliveapp_step_hint ids run from 2131232173 to 2131232179 in name order: eyeclose,
     * headdown, headleft, headright, headup, mouthopen, normal. Mapping a step number to one of
     * them therefore needs an explicit table rather than an offset.
     */
    public static final int oliveapp_step_hint_eyeclose = 2131232173;

    public static final int oliveapp_step_hint_headdown = 2131232174;

    public static final int oliveapp_step_hint_headleft = 2131232175;

    public static final int oliveapp_step_hint_headright = 2131232176;

    public static final int oliveapp_step_hint_headup = 2131232177;

    public static final int oliveapp_step_hint_mouthopen = 2131232178;

    public static final int oliveapp_step_hint_normal = 2131232179;

    /**
     * oliveapp_warning_symbol takes 2131232180, directly after step_hint_normal. A loop over the
     * step-hint ids that ran while id <= 2131232180 would pick this one up too.
     */
    public static final int oliveapp_warning_symbol = 2131232180;

    /**
     * The wifipay_ constants form one unbroken run: 204 names on ids 2131232662 through
     * 2131232865, each one above the one before.
     */
    public static final int wifipay_advert_close = 2131232662;

    public static final int wifipay_advert_count_down_bg = 2131232663;

    public static final int wifipay_arrow_enter = 2131232664;

    public static final int wifipay_auth_clickable_text_blue = 2131232665;

    public static final int wifipay_bank_manager_add_wide = 2131232666;

    public static final int wifipay_bankbg_default = 2131232667;

    public static final int wifipay_bankcard_note = 2131232668;

    public static final int wifipay_banklogo_default = 2131232669;

    public static final int wifipay_bankmanager_logobg = 2131232670;

    /**
     * These two names differ by one letter and their ids by one (2131232671 and 2131232672).
     * Swapping them still compiles and shows up only as the wrong image at run time.
     */
    public static final int wifipay_banner_select_shape = 2131232671;

    public static final int wifipay_banner_selected_shape = 2131232672;

    public static final int wifipay_barcode_horn = 2131232673;

    public static final int wifipay_barcode_tips_icon = 2131232674;

    public static final int wifipay_bd_shake = 2131232675;

    /**
     * An id is a plain int with no resource type attached. Passing a drawable id where a string or
     * layout id is expected compiles, and the mismatch only shows up when the lookup runs.
     */
    public static final int wifipay_bg_actionsheet_cancel = 2131232676;

    public static final int wifipay_bg_actionsheet_header = 2131232677;

    public static final int wifipay_bg_alertbutton_bottom = 2131232678;

    public static final int wifipay_bg_alertbutton_left = 2131232679;

    public static final int wifipay_bg_alertbutton_none = 2131232680;

    public static final int wifipay_bg_alertbutton_right = 2131232681;

    public static final int wifipay_bg_alertview_alert = 2131232682;

    /**
     * bg_btn_blue, bg_btn_disable_blue and bg_btn_enable_blue sit on 2131232683, 2131232684 and
     * 2131232685. The unsuffixed name sorts first, so it takes the lowest id of the three.
     */
    public static final int wifipay_bg_btn_blue = 2131232683;

    public static final int wifipay_bg_btn_disable_blue = 2131232684;

    public static final int wifipay_bg_btn_enable_blue = 2131232685;

    public static final int wifipay_bill_details_logo = 2131232686;

    public static final int wifipay_bill_no_trade = 2131232687;

    public static final int wifipay_bindcard_id_scan = 2131232688;

    public static final int wifipay_bindcard_line = 2131232689;

    public static final int wifipay_bindcard_tips = 2131232690;

    public static final int wifipay_bt_pay_submit = 2131232691;

    public static final int wifipay_bt_submit1 = 2131232692;

    public static final int wifipay_bt_submit2 = 2131232693;

    public static final int wifipay_btn_blue = 2131232694;

    public static final int wifipay_btn_examine = 2131232695;

    public static final int wifipay_card_item_abo = 2131232696;

    public static final int wifipay_check_idcard_fail = 2131232697;

    /**
     * Each _n/_p pair sits on adjacent ids, dark on 2131232698 and 2131232699, light on 2131232700
     * and 2131232701. The pairs are ordered by name, so dark precedes light.
     */
    public static final int wifipay_common_list_dark_n = 2131232698;

    public static final int wifipay_common_list_dark_p = 2131232699;

    public static final int wifipay_common_list_light_n = 2131232700;

    public static final int wifipay_common_list_light_p = 2131232701;

    public static final int wifipay_common_translucent = 2131232702;

    public static final int wifipay_common_transparent = 2131232703;

    public static final int wifipay_deposit = 2131232704;

    public static final int wifipay_deposit_card_bg = 2131232705;

    public static final int wifipay_dialog_bg = 2131232706;

    public static final int wifipay_dialog_mobile_description = 2131232707;

    public static final int wifipay_drawables_f8f8f8 = 2131232708;

    public static final int wifipay_edittext_cursor = 2131232709;

    public static final int wifipay_face_check_try_again = 2131232710;

    public static final int wifipay_face_live = 2131232711;

    public static final int wifipay_face_live_card_bg = 2131232712;

    public static final int wifipay_face_live_fail = 2131232713;

    public static final int wifipay_face_live_identifying = 2131232714;

    public static final int wifipay_face_live_success = 2131232715;

    /**
     * framework_btn_bg and its _click, _e, _n and _p variants hold five consecutive ids,
     * 2131232716 to 2131232720. The base name comes first because it sorts before any name that
     * extends it.
     */
    public static final int wifipay_framework_btn_bg = 2131232716;

    public static final int wifipay_framework_btn_bg_click = 2131232717;

    public static final int wifipay_framework_btn_bg_e = 2131232718;

    public static final int wifipay_framework_btn_bg_n = 2131232719;

    public static final int wifipay_framework_btn_bg_p = 2131232720;

    /**
     * The left corner trio takes 2131232721 to 2131232723 and the right trio 2131232724 to
     * 2131232726. This splits by side first because left sorts before right.
     */
    public static final int wifipay_framework_corner_btn_left_bg = 2131232721;

    public static final int wifipay_framework_corner_btn_left_n = 2131232722;

    public static final int wifipay_framework_corner_btn_left_p = 2131232723;

    public static final int wifipay_framework_corner_btn_right_bg = 2131232724;

    public static final int wifipay_framework_corner_btn_right_n = 2131232725;

    public static final int wifipay_framework_corner_btn_right_p = 2131232726;

    public static final int wifipay_framework_edit_clear = 2131232727;

    public static final int wifipay_framework_loading_back = 2131232728;

    /**
     * These loading dots, 2131232729 and 2131232730, are separate ids from loding_dot1 to
     * loding_dot3 near the top of the class. The two sets have different names and numbers, and
     * one cannot be passed for the other.
     */
    public static final int wifipay_framework_loading_dot_normal = 2131232729;

    public static final int wifipay_framework_loading_dot_select = 2131232730;

    public static final int wifipay_framework_pay_loading_icon = 2131232731;

    public static final int wifipay_framework_secret_btn_bg_click = 2131232732;

    public static final int wifipay_framework_secret_btn_bg_n = 2131232733;

    public static final int wifipay_framework_secret_btn_bg_p = 2131232734;

    public static final int wifipay_framework_square_check_off = 2131232735;

    public static final int wifipay_framework_square_check_on = 2131232736;

    /**
     * title_bar_back_b at 2131232738 follows title_bar_back at 2131232737 only because it extends
     * that name. The close icon then takes 2131232739.
     */
    public static final int wifipay_framework_title_bar_back = 2131232737;

    public static final int wifipay_framework_title_bar_back_b = 2131232738;

    public static final int wifipay_framework_title_bar_close = 2131232739;

    public static final int wifipay_home_advert_countdown_bg = 2131232740;

    public static final int wifipay_home_gridview_divider = 2131232741;

    /**
     * The bankcard, bill and remain headers each take an _n/_p pair, filling 2131232742 to
     * 2131232747 in that order.
     */
    public static final int wifipay_home_header_bankcard_n = 2131232742;

    public static final int wifipay_home_header_bankcard_p = 2131232743;

    public static final int wifipay_home_header_bill_n = 2131232744;

    public static final int wifipay_home_header_bill_p = 2131232745;

    public static final int wifipay_home_header_remain_n = 2131232746;

    public static final int wifipay_home_header_remain_p = 2131232747;

    public static final int wifipay_home_more = 2131232748;

    public static final int wifipay_home_setting_approve_no = 2131232749;

    public static final int wifipay_home_setting_approve_ok = 2131232750;

    public static final int wifipay_home_setting_header = 2131232751;

    public static final int wifipay_home_setting_new = 2131232752;

    public static final int wifipay_home_title_back = 2131232753;

    public static final int wifipay_home_title_setting = 2131232754;

    public static final int wifipay_idcard_behind = 2131232755;

    public static final int wifipay_idcard_check = 2131232756;

    public static final int wifipay_idcard_front = 2131232757;

    public static final int wifipay_in_upgrade = 2131232758;

    public static final int wifipay_light_off = 2131232759;

    public static final int wifipay_light_on = 2131232760;

    public static final int wifipay_marquee_icon = 2131232761;

    public static final int wifipay_modify_circle = 2131232762;

    public static final int wifipay_modify_pp_fail = 2131232763;

    public static final int wifipay_new_notification = 2131232764;

    public static final int wifipay_not_realname_icon = 2131232765;

    public static final int wifipay_ocr_hand = 2131232766;

    public static final int wifipay_oliveapp_action_hint_good = 2131232767;

    public static final int wifipay_oliveapp_action_hint_normal = 2131232768;

    public static final int wifipay_oliveapp_face_without_skeleton = 2131232769;

    public static final int wifipay_oliveapp_hint_text_wrapper = 2131232770;

    /**
     * The password keyboard drawables run from 2131232771 to 2131232781. Names that share a
     * prefix, such as key_bg, key_bg_n and key_bg_p, stay together on 2131232775 to 2131232777.
     */
    public static final int wifipay_password_delete_key_bg = 2131232771;

    public static final int wifipay_password_delete_key_bg_n = 2131232772;

    public static final int wifipay_password_input_box_bg = 2131232773;

    public static final int wifipay_password_input_mask = 2131232774;

    public static final int wifipay_password_key_bg = 2131232775;

    public static final int wifipay_password_key_bg_n = 2131232776;

    public static final int wifipay_password_key_bg_p = 2131232777;

    public static final int wifipay_password_keyboard_delete = 2131232778;

    public static final int wifipay_password_keyboard_hide = 2131232779;

    public static final int wifipay_password_keyboard_hide_n = 2131232780;

    public static final int wifipay_password_keyboard_hide_p = 2131232781;

    public static final int wifipay_payment_back = 2131232782;

    public static final int wifipay_payment_code_icon = 2131232783;

    public static final int wifipay_payment_mark = 2131232784;

    public static final int wifipay_payment_more = 2131232785;

    public static final int wifipay_personal_profession_true = 2131232786;

    public static final int wifipay_pref_item_bg = 2131232787;

    public static final int wifipay_pref_item_bg_n = 2131232788;

    public static final int wifipay_pref_item_bg_p = 2131232789;

    public static final int wifipay_protocol_dialog_bg = 2131232790;

    public static final int wifipay_pw_close = 2131232791;

    public static final int wifipay_pw_close_n = 2131232792;

    public static final int wifipay_pw_close_p = 2131232793;

    public static final int wifipay_pw_frame_a5a5a5 = 2131232794;

    public static final int wifipay_pw_frame_bebebe = 2131232795;

    public static final int wifipay_pw_left_corner_a5a5a5 = 2131232796;

    public static final int wifipay_pw_right_corner_a5a5a5 = 2131232797;

    public static final int wifipay_pw_select_card_item = 2131232798;

    /**
     * pwd_recovery_bank_icon, pwd_recovery_face_icon and pwd_recovery_way_bg sit on 2131232799,
     * 2131232800 and 2131232801.
     */
    public static final int wifipay_pwd_recovery_bank_icon = 2131232799;

    public static final int wifipay_pwd_recovery_face_icon = 2131232800;

    public static final int wifipay_pwd_recovery_way_bg = 2131232801;

    public static final int wifipay_real_name_tips = 2131232802;

    public static final int wifipay_redpackage_dialog_balance = 2131232803;

    public static final int wifipay_redpackage_dialog_bank = 2131232804;

    public static final int wifipay_redpackage_select = 2131232805;

    public static final int wifipay_redpackage_tips = 2131232806;

    public static final int wifipay_right = 2131232807;

    public static final int wifipay_scanner_bankcard = 2131232808;

    public static final int wifipay_select_btn_sumbit = 2131232809;

    public static final int wifipay_select_card_add = 2131232810;

    public static final int wifipay_select_card_bg = 2131232811;

    public static final int wifipay_select_card_btn_bg = 2131232812;

    public static final int wifipay_select_card_change = 2131232813;

    public static final int wifipay_select_card_color_pressed = 2131232814;

    public static final int wifipay_select_card_item = 2131232815;

    public static final int wifipay_select_card_normal = 2131232816;

    public static final int wifipay_select_card_press = 2131232817;

    public static final int wifipay_selector_pickerview_btn = 2131232818;

    public static final int wifipay_setting_click_bg = 2131232819;

    public static final int wifipay_setting_item_bg_n = 2131232820;

    public static final int wifipay_setting_item_bg_p = 2131232821;

    public static final int wifipay_shake = 2131232822;

    public static final int wifipay_shape_corner = 2131232823;

    public static final int wifipay_shape_customtoast_bg = 2131232824;

    public static final int wifipay_sms_btn_bg = 2131232825;

    public static final int wifipay_sms_btn_bg_n = 2131232826;

    public static final int wifipay_sms_btn_bg_p = 2131232827;

    public static final int wifipay_stub_entry_ani = 2131232828;

    /**
     * Alphabetical order puts switch_custom_thumb_selector at 2131232829 and the
     * switch_custom_track entries at 2131232830 to 2131232832. switch_thumb_off and
     * switch_thumb_on come later at 2131232833 and 2131232834, so related ids are not always
     * adjacent.
     */
    public static final int wifipay_switch_custom_thumb_selector = 2131232829;

    public static final int wifipay_switch_custom_track_off = 2131232830;

    public static final int wifipay_switch_custom_track_on = 2131232831;

    public static final int wifipay_switch_custom_track_selector = 2131232832;

    public static final int wifipay_switch_thumb_off = 2131232833;

    public static final int wifipay_switch_thumb_on = 2131232834;

    public static final int wifipay_take_bankcard = 2131232835;

    public static final int wifipay_transfer_et_cursor = 2131232836;

    public static final int wifipay_transfer_submit_btn_bg = 2131232837;

    public static final int wifipay_transfer_submit_btn_bg_n = 2131232838;

    public static final int wifipay_transfer_submit_btn_bg_p = 2131232839;

    public static final int wifipay_transfer_submit_btn_click = 2131232840;

    public static final int wifipay_transfer_verify_name_bg = 2131232841;

    /**
     * The _b and _g variants differ by one id, 2131232842 and 2131232843. Choosing between them
     * must name each constant explicitly.
     */
    public static final int wifipay_transfer_verify_sex_b = 2131232842;

    public static final int wifipay_transfer_verify_sex_g = 2131232843;

    public static final int wifipay_translucent_bg = 2131232844;

    /**
     * The four upload_idcard icons, beginning, overdue, review and success, take 2131232845 to
     * 2131232848 in name order. Mapping any outside state to them needs an explicit choice per
     * case.
     */
    public static final int wifipay_upload_idcard_beginning_icon = 2131232845;

    public static final int wifipay_upload_idcard_overdue_icon = 2131232846;

    public static final int wifipay_upload_idcard_review_icon = 2131232847;

    public static final int wifipay_upload_idcard_success_icon = 2131232848;

    public static final int wifipay_virtual_keyboard_hide = 2131232849;

    public static final int wifipay_virtual_keyboard_hide_bg = 2131232850;

    public static final int wifipay_wallet_bill_list_style = 2131232851;

    public static final int wifipay_wallet_card_desk_bg = 2131232852;

    public static final int wifipay_wallet_deposit_default_icon = 2131232853;

    public static final int wifipay_wallet_identity_bg = 2131232854;

    public static final int wifipay_wallet_identity_btn = 2131232855;

    public static final int wifipay_wallet_pay_result_fail = 2131232856;

    public static final int wifipay_wallet_pay_result_success_out = 2131232857;

    /**
     * wallet_result_fail at 2131232858 and wallet_pay_result_fail at 2131232856 are distinct ids
     * despite the similar names. Code must pick the intended one by its exact name.
     */
    public static final int wifipay_wallet_result_fail = 2131232858;

    public static final int wifipay_wallet_transfer_default_icon = 2131232859;

    public static final int wifipay_wallet_withdraw_default_icon = 2131232860;

    public static final int wifipay_wallet_withdraw_help = 2131232861;

    public static final int wifipay_wallet_withdraw_submit_out = 2131232862;

    /**
     * wifipay_webview_progress_color is 2131232863, while wp_webview_progress_color further down
     * is 2131232872. They are nine apart and are not the same resource.
     */
    public static final int wifipay_webview_progress_color = 2131232863;

    public static final int wifipay_withdraw = 2131232864;

    public static final int wifipay_withdraw_edittext_cursor = 2131232865;

    /**
     * The wp_ name sorts after every wifipay_ name and takes the highest id, 2131232872. That is
     * seven above 2131232865, the last wifipay_ id, which leaves six unused numbers between them.
     */
    public static final int wp_webview_progress_color = 2131232872;

    /**
     * Because this constructor is private and is the only one, no code outside the class can
     * create an instance. Every field is read statically.
     */
    private R$drawable() {
    }
}
