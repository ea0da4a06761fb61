package com.ralledor.sdk;

public final class R {

    public static final class attr {
        public static int behaviorType = 2130968695;
        public static int behaviorType1 = 2130968696;
        public static int metaButtonBarButtonStyle = 2130969456;
        public static int metaButtonBarStyle = 2130969457;
        public static int nevershowcountrycode = 2130969530;
        public static int platformType = 2130969580;
        public static int platformType1 = 2130969581;
        public static int uiColor = 2130970143;
        public static int uiText = 2130970144;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099710;
        public static int c_common_edit_text_color = 2131099723;
        public static int color_bg_FFFFFF = 2131099733;
        public static int color_bg_accent = 2131099734;
        public static int color_bg_accent_select = 2131099735;
        public static int color_bg_accent_unable = 2131099736;
        public static int color_bg_content = 2131099737;
        public static int color_bg_primary = 2131099738;
        public static int color_divider_default = 2131099739;
        public static int color_font_FFFFFF = 2131099740;
        public static int color_font_text_accent = 2131099741;
        public static int color_font_text_blue = 2131099742;
        public static int color_font_text_primary = 2131099743;
        public static int color_font_text_secondary = 2131099744;
        public static int color_font_text_third = 2131099745;
        public static int color_text_default = 2131099746;
        public static int color_title_default = 2131099747;
        public static int purple_200 = 2131100467;
        public static int purple_500 = 2131100468;
        public static int purple_700 = 2131100469;
        public static int teal_200 = 2131100649;
        public static int teal_700 = 2131100650;
        public static int white = 2131100704;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_dialog_height = 2131165265;
        public static int activity_dialog_width = 2131165266;
        public static int dialog_height_major = 2131165355;
        public static int dialog_height_minor = 2131165356;
        public static int dialog_width_major = 2131165357;
        public static int dialog_width_minor = 2131165358;
        public static int dimen_128dp = 2131165359;
        public static int dimen_16dp = 2131165360;
        public static int dimen_1dp = 2131165361;
        public static int dimen_24dp = 2131165362;
        public static int dimen_2dp = 2131165363;
        public static int dimen_32dp = 2131165364;
        public static int dimen_40dp = 2131165365;
        public static int dimen_48dp = 2131165366;
        public static int dimen_4dp = 2131165367;
        public static int dimen_72dp = 2131165368;
        public static int dimen_8dp = 2131165369;
        public static int dimen_96dp = 2131165370;
        public static int dimen_content_padding = 2131165371;
        public static int dimen_text_size_11sp = 2131165372;
        public static int dimen_text_size_12sp = 2131165373;
        public static int dimen_text_size_14sp = 2131165374;
        public static int dimen_text_size_16sp = 2131165375;
        public static int dimen_text_size_18sp = 2131165376;
        public static int dimen_text_size_20sp = 2131165377;
        public static int dimen_text_size_30sp = 2131165378;
        public static int edit_height = 2131165381;
        public static int login_platform_logo_width = 2131165405;
        public static int login_style_selector_button_text_size = 2131165406;
        public static int login_style_selector_margin_top = 2131165407;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int baseline_close_24 = 2131230904;
        public static int baseline_refresh_24 = 2131230905;
        public static int bg_oval_white = 2131230913;
        public static int d_common_bg_activity_dialog = 2131230971;
        public static int d_common_button_able_un = 2131230972;
        public static int d_common_button_no = 2131230973;
        public static int d_common_button_select_ed = 2131230974;
        public static int d_common_button_select_un = 2131230975;
        public static int d_common_button_selector = 2131230976;
        public static int d_common_close = 2131230977;
        public static int d_common_edittext_error = 2131230978;
        public static int d_common_edittext_normal = 2131230979;
        public static int d_common_green_point = 2131230980;
        public static int d_common_head_back = 2131230981;
        public static int d_common_head_back_black = 2131230982;
        public static int d_common_logo_add = 2131230983;
        public static int d_common_logo_age_18 = 2131230984;
        public static int d_common_logo_age_description_18 = 2131230985;
        public static int d_common_logo_avatar_icon = 2131230986;
        public static int d_common_logo_bonus = 2131230987;
        public static int d_common_logo_email = 2131230988;
        public static int d_common_logo_facebook = 2131230989;
        public static int d_common_logo_google = 2131230990;
        public static int d_common_logo_guest = 2131230991;
        public static int d_common_logo_instagram = 2131230992;
        public static int d_common_logo_kakao = 2131230993;
        public static int d_common_logo_line = 2131230994;
        public static int d_common_logo_messenger = 2131230995;
        public static int d_common_logo_twitter = 2131230996;
        public static int d_common_logo_vk = 2131230997;
        public static int d_common_logo_whatsapp = 2131230998;
        public static int d_common_password_hide = 2131230999;
        public static int d_common_password_selector = 2131231000;
        public static int d_common_password_show = 2131231001;
        public static int d_immediate_association = 2131231002;
        public static int dialog_background_transparent = 2131231008;
        public static int rounded_border = 2131231222;
        public static int social_media_discord = 2131231600;
        public static int social_media_facebook = 2131231601;
        public static int social_media_instagram = 2131231602;
        public static int social_media_kakao = 2131231603;
        public static int social_media_line = 2131231604;
        public static int social_media_reddit = 2131231605;
        public static int social_media_tiktok = 2131231606;
        public static int social_media_twitch = 2131231607;
        public static int social_media_vk = 2131231608;
        public static int social_media_x = 2131231609;
        public static int social_media_youtube = 2131231610;

        private drawable() {
        }
    }

    public static final class id {
        public static int account_deletion_4 = 2131296310;
        public static int account_deletion_description = 2131296311;
        public static int account_deletion_quit = 2131296312;
        public static int bind = 2131296391;
        public static int bind_platform_button = 2131296392;
        public static int btOrderDetails = 2131296406;
        public static int btnClose = 2131296407;
        public static int btnCloseContainer = 2131296408;
        public static int btnNext = 2131296409;
        public static int btnNextWeb = 2131296410;
        public static int btnOfficeSite = 2131296411;
        public static int btnOfficeSiteBonus = 2131296412;
        public static int clear_icon = 2131296449;
        public static int code_send_text = 2131296456;
        public static int common_back = 2131296468;
        public static int common_close = 2131296469;
        public static int common_dialog_button = 2131296470;
        public static int common_dialog_close = 2131296471;
        public static int common_dialog_content = 2131296472;
        public static int common_dialog_negative = 2131296473;
        public static int common_dialog_notitle_button = 2131296474;
        public static int common_dialog_notitle_cancel = 2131296475;
        public static int common_dialog_notitle_content = 2131296476;
        public static int common_dialog_notitle_sure = 2131296477;
        public static int common_dialog_notitle_text = 2131296478;
        public static int common_dialog_positive = 2131296479;
        public static int common_dialog_title = 2131296480;
        public static int common_title = 2131296481;
        public static int confirm_agree = 2131296483;
        public static int confirm_disagree = 2131296485;
        public static int confirm_title = 2131296486;
        public static int continue_play = 2131296494;
        public static int date = 2131296508;
        public static int email_code = 2131296558;
        public static int email_password = 2131296559;
        public static int fragment_content = 2131296601;
        public static int fragment_head = 2131296602;
        public static int fragment_head_layout = 2131296603;
        public static int fragment_layout = 2131296604;
        public static int icon = 2131296630;
        public static int immediate_association = 2131296652;
        public static int input_code = 2131296657;
        public static int input_email = 2131296658;
        public static int input_parent = 2131296659;
        public static int input_password = 2131296660;
        public static int isUsing = 2131296665;
        public static int ivIcon = 2131296668;
        public static int iv_icon = 2131296674;
        public static int iv_text = 2131296687;
        public static int layoutOrderDetails = 2131296697;
        public static int login = 2131296762;
        public static int login_history_list = 2131296763;
        public static int login_history_platforms_list = 2131296764;
        public static int login_select_parent = 2131296765;
        public static int login_style_other_platform = 2131296766;
        public static int login_style_selector_email = 2131296767;
        public static int login_style_selector_facebook = 2131296768;
        public static int login_style_selector_google = 2131296769;
        public static int login_style_selector_guest = 2131296770;
        public static int login_style_selector_kakao = 2131296771;
        public static int login_style_selector_line = 2131296772;
        public static int login_style_selector_vk = 2131296773;
        public static int logo_array_container = 2131296774;
        public static int logo_parent = 2131296775;
        public static int permission_agree = 2131296925;
        public static int permission_cancel = 2131296926;
        public static int permission_content = 2131296927;
        public static int permission_title = 2131296928;
        public static int phone_code = 2131296929;
        public static int phone_password = 2131296930;
        public static int policyTextView = 2131296932;
        public static int progressBar = 2131296941;
        public static int register = 2131296953;
        public static int register_checkbox = 2131296954;
        public static int register_checkbox_parent = 2131296955;
        public static int register_privacy = 2131296956;
        public static int register_select_email = 2131296957;
        public static int register_select_phone = 2131296958;
        public static int rvAccountBindings = 2131296975;
        public static int rvSocialMedia = 2131296976;
        public static int scrollViewUserCenter = 2131296991;
        public static int share_facebook = 2131297018;
        public static int share_instagram = 2131297019;
        public static int share_kakao = 2131297020;
        public static int share_line = 2131297021;
        public static int share_messenger = 2131297022;
        public static int share_twitter = 2131297023;
        public static int share_vk = 2131297024;
        public static int share_whatsapp = 2131297025;
        public static int submit = 2131297522;
        public static int subtitle = 2131297524;
        public static int text_sdk_version = 2131297557;
        public static int title = 2131297575;
        public static int tvAccount = 2131297592;
        public static int tvAccountType = 2131297593;
        public static int tvAccount_title = 2131297594;
        public static int tvCustomerServiceEmail = 2131297599;
        public static int tvCustomerServiceOnline = 2131297600;
        public static int tvInfo = 2131297601;
        public static int tvName = 2131297602;
        public static int tvType = 2131297603;
        public static int unconnected_content = 2131297648;
        public static int unconnected_parent = 2131297649;
        public static int unconnected_text = 2131297650;
        public static int user_center_head = 2131297656;
        public static int user_login_account = 2131297657;
        public static int user_login_account_title = 2131297658;
        public static int user_login_method = 2131297659;
        public static int user_switch_confirm_account = 2131297660;
        public static int user_switch_confirm_continue = 2131297661;
        public static int user_switch_confirm_method = 2131297662;
        public static int user_switch_confirm_role = 2131297663;
        public static int verificationCode = 2131297672;
        public static int view_parent = 2131297688;
        public static int webView = 2131297702;

        private id() {
        }
    }

    public static final class layout {
        public static int account_deletion_dialog_notice = 2131492892;
        public static int activity_user_center = 2131492894;
        public static int bind_dialog_notice = 2131492898;
        public static int bind_fragment = 2131492899;
        public static int bind_fragment_email = 2131492900;
        public static int bind_platform_button = 2131492901;
        public static int common_clearview = 2131492909;
        public static int common_confirm_agreement = 2131492910;
        public static int common_dialog = 2131492911;
        public static int common_dialog_notitle = 2131492912;
        public static int common_empty = 2131492913;
        public static int common_web_view = 2131492914;
        public static int custom_floating_view = 2131492917;
        public static int fragment_activity = 2131492935;
        public static int fragment_head = 2131492936;
        public static int item_account_binding = 2131492941;
        public static int item_login_history = 2131492943;
        public static int item_login_history_footer = 2131492944;
        public static int item_login_history_platform = 2131492945;
        public static int item_social_media = 2131492946;
        public static int login_fragment_email = 2131492955;
        public static int login_fragment_select = 2131492956;
        public static int login_history = 2131492957;
        public static int login_history_platforms = 2131492958;
        public static int login_success_notice = 2131492959;
        public static int permission = 2131493046;
        public static int regist_fragment_email = 2131493064;
        public static int register = 2131493065;
        public static int share = 2131493069;
        public static int user_switch_confirm_dialog = 2131493273;
        public static int verification_code_view = 2131493274;

        private layout() {
        }
    }

    public static final class string {
        public static int Incorrect_info = 2131886081;
        public static int account_connect = 2131886112;
        public static int account_deletion = 2131886113;
        public static int account_deletion_description = 2131886114;
        public static int account_info = 2131886115;
        public static int age_signals_google_service_error = 2131886127;
        public static int age_signals_supervised = 2131886128;
        public static int age_signals_will_available = 2131886129;
        public static int agree = 2131886130;
        public static int agree_policy = 2131886131;
        public static int agree_service_privacy = 2131886132;
        public static int agreement_dialog_content_1 = 2131886133;
        public static int agreement_dialog_content_2 = 2131886134;
        public static int agreement_dialog_title = 2131886135;
        public static int blocked_login_detail_account = 2131886152;
        public static int blocked_login_detail_device = 2131886153;
        public static int blocked_login_detail_ip = 2131886154;
        public static int cancel = 2131886176;
        public static int cancel_deregister_failed = 2131886177;
        public static int close = 2131886182;
        public static int code_empty = 2131886183;
        public static int code_error = 2131886184;
        public static int comfirm_service = 2131886209;
        public static int common_button_go = 2131886210;
        public static int common_button_go_now = 2131886211;
        public static int common_guest = 2131886229;
        public static int common_under_line = 2131886234;
        public static int company_name = 2131886235;
        public static int connect = 2131886236;
        public static int connect_dialog_notice = 2131886237;
        public static int connect_email = 2131886238;
        public static int connect_failed = 2131886239;
        public static int connect_no_available = 2131886240;
        public static int connect_no_need = 2131886241;
        public static int connect_success = 2131886242;
        public static int contact_service = 2131886243;
        public static int continue_play = 2131886244;
        public static int deregister_fail_exception = 2131886248;
        public static int deregister_fail_processing = 2131886249;
        public static int deregister_fail_refd = 2131886250;
        public static int deregister_fail_subs = 2131886251;
        public static int detail_agree = 2131886253;
        public static int detail_uncomplete_order = 2131886254;
        public static int disagree = 2131886255;
        public static int email = 2131886258;
        public static int email_isinvalid = 2131886259;
        public static int exit = 2131886262;
        public static int frozen_button_text = 2131886277;
        public static int frozen_content = 2131886278;
        public static int hint_code = 2131886287;
        public static int hint_email = 2131886288;
        public static int hint_password = 2131886289;
        public static int image_description = 2131886291;
        public static int immediate_association = 2131886292;
        public static int integrity_warning_content = 2131886293;
        public static int local_legal_policy = 2131886308;
        public static int loggined = 2131886309;
        public static int login_accredit_title = 2131886310;
        public static int login_id_nonidentical = 2131886311;
        public static int login_now = 2131886312;
        public static int login_select_one_account = 2131886313;
        public static int login_select_one_method = 2131886314;
        public static int login_submit = 2131886315;
        public static int login_success = 2131886316;
        public static int message_content_discord = 2131886358;
        public static int message_content_wp = 2131886359;
        public static int not_associated = 2131886427;
        public static int ok = 2131886440;
        public static int old_order_error_10007 = 2131886441;
        public static int operation_completed = 2131886456;
        public static int or = 2131886457;
        public static int order_cancel_confirm = 2131886458;
        public static int order_error_100002 = 2131886459;
        public static int order_error_100003 = 2131886460;
        public static int order_error_100004 = 2131886461;
        public static int order_result_notify = 2131886463;
        public static int order_status_error = 2131886464;
        public static int password_error_detail_length = 2131886465;
        public static int pay_order_error = 2131886471;
        public static int payment_notice8 = 2131886472;
        public static int order_notice_paid = 2131887097;
        public static int permission_auth = 2131886473;
        public static int permission_camera = 2131886474;
        public static int permission_camera_instructions = 2131886475;
        public static int permission_capture_audio = 2131886476;
        public static int permission_capture_audio_instructions = 2131886477;
        public static int permission_confirm = 2131886478;
        public static int permission_description = 2131886479;
        public static int permission_instructions = 2131886480;
        public static int permission_instructions_android = 2131886481;
        public static int permission_notice = 2131886482;
        public static int permission_other_instructions = 2131886483;
        public static int permission_read_external = 2131886484;
        public static int permission_read_external_instructions = 2131886485;
        public static int permission_record_audio = 2131886486;
        public static int permission_record_audio_instructions = 2131886487;
        public static int permission_wirte_external = 2131886488;
        public static int permission_wirte_external_instructions = 2131886489;
        public static int phone_empty = 2131886490;
        public static int privacy_policy = 2131886492;
        public static int prompt = 2131886494;
        public static int prompt_playertoken_invalid = 2131886495;
        public static int reason_account_existed = 2131886496;
        public static int reason_account_unexist = 2131886497;
        public static int reason_network_error = 2131886498;
        public static int regist = 2131886500;
        public static int register_email = 2131886501;
        public static int register_input_email = 2131886502;
        public static int register_phone = 2131886503;
        public static int send_code = 2131886524;
        public static int share = 2131886525;
        public static int share_to = 2131886526;
        public static int sign_in_with_email = 2131886529;
        public static int sign_in_with_guest = 2131886530;
        public static int terms_service = 2131886920;
        public static int text_common_icon_back = 2131886921;
        public static int text_common_icon_close = 2131886922;
        public static int toast_invalide_email = 2131886923;
        public static int toast_invalide_phone = 2131886924;
        public static int try_again = 2131886925;
        public static int try_reauthorize = 2131886926;
        public static int unfrozen_button_text = 2131887069;
        public static int unfrozen_content = 2131887070;
        public static int use_other_account = 2131887071;
        public static int user_center_account = 2131887072;
        public static int user_center_account_warning = 2131887073;
        public static int user_center_community = 2131887074;
        public static int user_center_current_login_account = 2131887075;
        public static int user_center_current_login_method = 2131887076;
        public static int user_center_link_account = 2131887077;
        public static int user_center_link_account_btn_text = 2131887078;
        public static int user_center_link_account_linked = 2131887079;
        public static int user_center_office_btn_text = 2131887080;
        public static int user_center_support = 2131887081;
        public static int user_center_support_email_text = 2131887082;
        public static int user_center_support_online_text = 2131887083;
        public static int user_center_support_order_details_title = 2131887084;
        public static int user_center_title = 2131887085;
        public static int user_switch_confirm_content1 = 2131887086;
        public static int user_switch_confirm_content2 = 2131887087;
        public static int user_switch_confirm_content3 = 2131887088;
        public static int user_switch_confirm_content4 = 2131887089;
        public static int user_switch_confirm_title = 2131887090;
        public static int verification_failed = 2131887093;
        public static int warning = 2131887094;

        private string() {
        }
    }

    public static final class style {
        public static int CustomDialog = 2131951912;
        public static int StyleAppTheme = 2131952067;
        public static int StyleBaseAppTheme = 2131952068;
        public static int Theme_MyApplication = 2131952299;
        public static int Theme_MyApplication_AppBarOverlay = 2131952300;
        public static int Theme_MyApplication_NoActionBar = 2131952301;
        public static int Theme_MyApplication_PopupOverlay = 2131952302;
        public static int ToolbarTitle = 2131952418;
        public static int commonDialog = 2131952832;
        public static int progress_dialog = 2131952833;
        public static int style_button = 2131952876;
        public static int style_button_base = 2131952877;
        public static int style_button_base_min = 2131952878;
        public static int style_dialog = 2131952879;
        public static int style_edit_text_style = 2131952880;
        public static int webViewTheme = 2131952901;

        private style() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int CleanableEditText_nevershowcountrycode;
        public static int LoginView_behaviorType;
        public static int LoginView_platformType = 1;
        public static int UiSetting_uiColor;
        public static int UiSetting_uiText = 1;
        public static int VerificationCodeView_behaviorType1;
        public static int VerificationCodeView_platformType1 = 1;
        public static int[] ButtonBarContainerTheme = {R.attr.metaButtonBarButtonStyle, R.attr.metaButtonBarStyle};
        public static int[] CleanableEditText = {R.attr.nevershowcountrycode};
        public static int[] LoginView = {R.attr.behaviorType, R.attr.platformType};
        public static int[] UiSetting = {R.attr.uiColor, R.attr.uiText};
        public static int[] VerificationCodeView = {R.attr.behaviorType1, R.attr.platformType1};

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082689;
        public static int data_extraction_rules = 2132082691;
        public static int xml_share_provider_paths = 2132082696;

        private xml() {
        }
    }

    private R() {
    }
}
