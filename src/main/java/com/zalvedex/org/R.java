package com.zalvedex.org;

public final class R {
    private R() {
    }

    public static final class animator {

        private animator() {
        }

        public static int alpha = 2130837504;
    }

    public static final class color {

        private color() {
        }

        public static int colorAccent = 2131034163;
        public static int colorGreen = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int colorRed = 2131034167;
        public static int colorWhite = 2131034168;
        public static int colorYellow = 2131034169;
        public static int rightNav = 2131034891;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int back_d = 2131165307;
        public static int background = 2131165308;
        public static int background_connected = 2131165309;
        public static int background_disconnect = 2131165310;
        public static int bg_connected_activity = 2131165311;
        public static int bg_dialog = 2131165312;
        public static int bg_trsffic = 2131165313;
        public static int btn_connecting = 2131165319;
        public static int btn_connecting_n = 2131165320;
        public static int btn_exit = 2131165321;
        public static int btn_off = 2131165322;
        public static int btn_on = 2131165323;
        public static int button = 2131165328;
        public static int button_connected = 2131165329;
        public static int button_connecting = 2131165330;
        public static int circular = 2131165331;
        public static int circularp = 2131165332;
        public static int custom_progress_bg = 2131165353;
        public static int flag_germany = 2131165359;
        public static int ic_alight = 2131165362;
        public static int ic_apk = 2131165363;
        public static int ic_baseline_close_24 = 2131165365;
        public static int ic_baseline_exit_to_app_24 = 2131165366;
        public static int ic_baseline_location_on_24 = 2131165367;
        public static int ic_download_main = 2131165376;
        public static int ic_notification = 2131165385;
        public static int ic_play = 2131165386;
        public static int ic_privacy = 2131165387;
        public static int ic_traffic_down = 2131165389;
        public static int ic_traffic_up = 2131165390;
        public static int ic_upload_main = 2131165391;
        public static int img_apk = 2131165393;
        public static int img_exit = 2131165394;
        public static int img_google_play = 2131165395;
        public static int main_back = 2131165407;
        public static int progressbar = 2131165469;
        public static int share_btn = 2131165471;
        public static int splash_background = 2131165472;
    }

    public static final class font {

        private font() {
        }

        public static int slicker = 2131230720;
        public static int slicker_regular = 2131230721;
        public static int slickeritalic = 2131230722;
        public static int slickerregular = 2131230723;
    }

    public static final class id {

        private id() {
        }

        public static int btn_connection = 2131296369;
        public static int icon = 2131296495;
        public static int img_directShare = 2131296505;
        public static int img_exit = 2131296506;
        public static int img_playShare = 2131296507;
        public static int img_privacy = 2131296508;
        public static int layout_root = 2131296521;
        public static int linear_layout = 2131296529;
        public static int lnl_bg = 2131296532;
        public static int message = 2131296561;
        public static int prg_server = 2131296652;
        public static int progressBarDialog = 2131296654;
        public static int progress_bar = 2131296655;
        public static int progress_horizontal = 2131296657;
        public static int recive_speed = 2131296660;
        public static int shareButton = 2131296696;
        public static int text_view_progress = 2131296761;
        public static int title = 2131296769;
        public static int titleTv = 2131296771;
        public static int toolbar = 2131296774;
        public static int txt_country = 2131296786;
        public static int txt_dialog = 2131296787;
        public static int txt_ip = 2131296788;
        public static int txt_location = 2131296789;
        public static int txt_no = 2131296790;
        public static int txt_sentSpeed = 2131296791;
        public static int txt_sever = 2131296792;
        public static int txt_status = 2131296793;
        public static int txt_status_connected = 2131296794;
        public static int txt_yes = 2131296795;
        public static int value123 = 2131296801;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_connected = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_splash = 2131492894;
        public static int confirm_dis_dialog = 2131492902;
        public static int dialog = 2131492919;
        public static int dialog_lay = 2131492920;
        public static int notification = 2131492977;
        public static int progress_dialog = 2131492993;
        public static int splash_circular = 2131492997;
        public static int toolbar = 2131492999;
    }

    public static final class raw {

        private raw() {
        }

        public static int animation_splash = 2131689472;
        public static int connected = 2131689473;
        public static int connected_anim = 2131689474;
        public static int load_1 = 2131689476;
        public static int loading_splash = 2131689477;
    }

    public static final class string {

        private string() {
        }

        public static int Splash_des = 2131755008;
        public static int app_name = 2131755037;
        public static int connect = 2131755075;
        public static int connecting = 2131755076;
        public static int connection_close_confirm = 2131755077;
        public static int default_web_client_id = 2131755079;
        public static int disconnect = 2131755080;
        public static int gcm_defaultSenderId = 2131755090;
        public static int google_api_key = 2131755091;
        public static int google_app_id = 2131755092;
        public static int google_crash_reporting_api_key = 2131755093;
        public static int google_storage_bucket = 2131755094;
        public static int internetConnection = 2131755097;
        public static int navigation_drawer_close = 2131755204;
        public static int navigation_drawer_open = 2131755205;
        public static int no = 2131755206;
        public static int project_id = 2131755219;
        public static int vpn_off = 2131755234;
        public static int vpn_on = 2131755235;
        public static int yes = 2131755237;
    }

    public static final class style {

        private style() {
        }

        public static int AppTheme = 2131820555;
        public static int CircularDeterminateProgressBar = 2131820835;
        public static int circularTheme = 2131821683;
    }
}
