package co.kr.tordeno.billyangel;

public final class R {
    private R() {}

    public static final class anim {
        public static final int fade_in = 2130837532;
        public static final int hold = 2130837534;
        public static final int slide_in_down_to_up = 2130837548;
        public static final int slide_in_left_to_right = 2130837549;
        public static final int slide_in_right_to_left = 2130837550;
        public static final int slide_out_left_to_right = 2130837551;
        public static final int slide_out_right_to_left = 2130837552;
        public static final int slide_out_up_to_down = 2130837553;

        private anim() {}
    }

    public static final class color {
        public static final int colorAccent = 2131034161;
        public static final int colorPrimary = 2131034162;
        public static final int colorPrimaryDark = 2131034163;
        public static final int splash_back = 2131034759;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;
        public static final int fab_margin = 2131099796;

        private dimen() {}
    }

    public static final class drawable {
        public static final int back = 2131165305;
        public static final int failed_network = 2131165338;
        public static final int ff_round_rect_fill = 2131165339;
        public static final int ic_close = 2131165345;
        public static final int kakao_button_rect = 2131165355;
        public static final int kakao_login = 2131165356;
        public static final int login_button = 2131165357;
        public static final int login_button_rect = 2131165358;
        public static final int logo_title = 2131165359;
        public static final int main_round_rect_fill = 2131165371;
        public static final int not_online = 2131165420;
        public static final int shesbagel_background = 2131165433;
        public static final int splash_background = 2131165434;

        private drawable() {}
    }

    public static final class id {
        public static final int KAKAOLoginButton = 2131230725;
        public static final int activity_main = 2131230791;
        public static final int activity_stamp = 2131230792;
        public static final int alertBlowView = 2131230796;
        public static final int backImageView = 2131230813;
        public static final int baseView = 2131230815;
        public static final int blank = 2131230820;
        public static final int blowView = 2131230822;
        public static final int closeButton = 2131230854;
        public static final int expandBodyTextView = 2131230916;
        public static final int expandImageView = 2131230917;
        public static final int expandTitleTextView = 2131230918;
        public static final int externalWebView = 2131230921;
        public static final int fragmentLayout = 2131230936;
        public static final int fragmentWebView = 2131230937;
        public static final int loginBtn = 2131230983;
        public static final int loginWebView = 2131230984;
        public static final int mainWebView = 2131230986;
        public static final int normalBodyTextView = 2131231060;
        public static final int normalImageView = 2131231061;
        public static final int normalTitleTextView = 2131231062;
        public static final int notOnlineImageView = 2131231064;
        public static final int notOnlineLayout = 2131231065;
        public static final int orderWebView = 2131231074;
        public static final int payWebView = 2131231087;
        public static final int progressBar = 2131231094;
        public static final int sideAlertLayout = 2131231150;
        public static final int sideAlertWebView = 2131231151;
        public static final int sideMenuLayout = 2131231152;
        public static final int sideMenuWebView = 2131231153;
        public static final int socialArea = 2131231162;
        public static final int titleTextView = 2131231221;
        public static final int topView = 2131231226;
        public static final int webBaseView = 2131231250;

        private id() {}
    }

    public static final class layout {
        public static final int activity_barcode = 2131427356;
        public static final int activity_external = 2131427357;
        public static final int activity_first = 2131427358;
        public static final int activity_login = 2131427359;
        public static final int activity_main = 2131427360;
        public static final int activity_order_main = 2131427361;
        public static final int activity_pay = 2131427362;
        public static final int activity_set_address = 2131427363;
        public static final int activity_splash = 2131427364;
        public static final int fragment_webview = 2131427384;
        public static final int notification_custom_expanded = 2131427438;
        public static final int notification_custom_normal = 2131427439;

        private layout() {}
    }

    public static final class mipmap {
        public static final int billyangel = 2131558400;
        public static final int splash = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131755036;
        public static final int default_web_client_id = 2131755068;
        public static final int firebase_database_url = 2131755078;
        public static final int gcm_defaultSenderId = 2131755079;
        public static final int google_api_key = 2131755080;
        public static final int google_app_id = 2131755081;
        public static final int google_crash_reporting_api_key = 2131755082;
        public static final int google_storage_bucket = 2131755083;
        public static final int kakao_app_key = 2131755087;
        public static final int project_id = 2131755188;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 2131820553;
        public static final int AppTheme_AppBarOverlay = 2131820554;
        public static final int AppTheme_NoActionBar = 2131820555;
        public static final int AppTheme_PopupOverlay = 2131820556;
        public static final int BottomNavigationView = 2131820829;
        public static final int BottomNavigationView_Active = 2131820830;
        public static final int MyAlertDialogStyle = 2131820854;
        public static final int SplashTheme = 2131820939;
        public static final int Theme_Transparent = 2131821162;

        private style() {}
    }

}
