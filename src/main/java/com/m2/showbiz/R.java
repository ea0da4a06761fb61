package com.m2.showbiz;

public final class R {

    public static final class anim {
        public static int loading_bg = 2130772007;
        public static int loading_icon = 2130772008;

        private anim() {
        }
    }

    public static final class drawable {
        public static int game_default = 2131231115;
        public static int skip = 2131231223;
        public static int xiaoloading = 2131231733;
        public static int xiaoloading_bg = 2131231734;

        private drawable() {
        }
    }

    public static final class id {
        public static int MediaView = 2131296265;
        public static int frameGameLayout = 2131296606;
        public static int loadingBg = 2131296757;
        public static int loadingIcon = 2131296758;
        public static int loadingView = 2131296759;
        public static int loading_txt = 2131296760;
        public static int mediaGameView = 2131296803;
        public static int videowiew = 2131297675;

        private id() {
        }
    }

    public static final class integer {
        public static int com_vk_sdk_AppId = 2131361797;

        private integer() {
        }
    }

    public static final class layout {
        public static int media_view = 2131492989;
        public static int update_so = 2131493272;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int icon = 2131689472;
        public static int icon_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int VKIDClientID = 2131886082;
        public static int VKIDClientSecret = 2131886083;
        public static int VKIDRedirectScheme = 2131886084;
        public static int adjustAppToken = 2131886116;
        public static int adjustDefaultTracker = 2131886117;
        public static int adjustInfo1 = 2131886118;
        public static int adjustInfo2 = 2131886119;
        public static int adjustInfo3 = 2131886120;
        public static int adjustInfo4 = 2131886121;
        public static int adjustSecretId = 2131886122;
        public static int adjustWaitingInterval = 2131886123;
        public static int admobAppId = 2131886124;
        public static int admobAppOpenUnitIds = 2131886125;
        public static int admobRewardedUnitIds = 2131886126;
        public static int app_name = 2131886139;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886185;
        public static int default_web_client_id = 2131886247;
        public static int dmaAppId = 2131886256;
        public static int dmaDomain = 2131886257;
        public static int facebookAppId = 2131886267;
        public static int facebookClientToken = 2131886268;
        public static int facebook_content_provider = 2131886269;
        public static int facebook_custom_tab_scheme = 2131886270;
        public static int fbLoginProtocolScheme = 2131886274;
        public static int flexionAppToken = 2131886276;
        public static int gameCode = 2131886279;
        public static int gcm_defaultSenderId = 2131886280;
        public static int google_api_key = 2131886281;
        public static int google_app_id = 2131886282;
        public static int google_crash_reporting_api_key = 2131886283;
        public static int google_storage_bucket = 2131886284;
        public static int hhGameToken = 2131886285;
        public static int kakaoAppKey = 2131886295;
        public static int kakaoScheme = 2131886296;
        public static int ldt_cancel = 2131886297;
        public static int ldt_checking = 2131886298;
        public static int ldt_confirm = 2131886299;
        public static int ldt_leaveMsg = 2131886300;
        public static int ldt_permission_notice = 2131886303;
        public static int lineChannelId = 2131886307;
        public static int maxAppOpenUnitIds = 2131886355;
        public static int maxRewardedUnitIds = 2131886356;
        public static int maxSdkKey = 2131886357;
        public static int project_id = 2131886493;
        public static int regionCode = 2131886499;
        public static int sCode = 2131886511;
        public static int sdkTag = 2131886512;
        public static int sobotAppKey = 2131886531;
        public static int sobotHost = 2131886532;
        public static int tdAppId = 2131886918;
        public static int tdServerUrl = 2131886919;
        public static int ttAppId = 2131886927;
        public static int ttAppSecret = 2131886928;
        public static int zendeskChannelKey = 2131887096;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132082694;

        private xml() {
        }
    }

    private R() {
    }
}
