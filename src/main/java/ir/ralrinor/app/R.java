package ir.ralrinor.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static int colorAccent = 2130903262;
        public static int colorPrimary = 2130903294;
        public static int colorPrimaryDark = 2130903296;
    }

    public static final class color {
        private color() {}
        public static int black = 2131034145;
        public static int colorAccent = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int dusk_yellow = 2131034220;
        public static int purple_700 = 2131034891;
        public static int teal_100 = 2131034904;
        public static int teal_200 = 2131034905;
        public static int teal_50 = 2131034906;
        public static int teal_700 = 2131034907;
        public static int white = 2131034910;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_144 = 2131165349;
        public static int ic_launcher_96 = 2131165350;
        public static int speaking_head = 2131165435;
        public static int voice_activate = 2131165439;
        public static int voice_brand = 2131165440;
        public static int voice_svgrepo_com = 2131165441;
        public static int voice_svgrepo_com1 = 2131165442;
        public static int voice_svgrepo_com2 = 2131165443;
        public static int white_background_with_icon = 2131165444;
    }

    public static final class id {
        private id() {}
        public static int activity_main_webview = 2131230787;
        public static int btnRetry = 2131230816;
        public static int btnVoiceSearch = 2131230817;
        public static int img = 2131230927;
        public static int ivIcon = 2131230934;
        public static int ivNotifyMessage = 2131230935;
        public static int notification_description = 2131231020;
        public static int notification_title = 2131231023;
        public static int tvNotifyTitle = 2131231174;
        public static int videoView = 2131231180;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int custom_notification = 2131427360;
        public static int notify_msg = 2131427435;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131755038;
        public static int default_web_client_id = 2131755076;
        public static int firebase_database_url = 2131755086;
        public static int gcm_defaultSenderId = 2131755087;
        public static int google_api_key = 2131755088;
        public static int google_app_id = 2131755089;
        public static int google_crash_reporting_api_key = 2131755090;
        public static int google_storage_bucket = 2131755091;
        public static int please_wait = 2131755200;
        public static int project_id = 2131755201;
        public static int speech_somethig = 2131755208;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131820555;
        public static int fab_3_rounded = 2131821672;
    }

    public static final class styleable {
        private styleable() {}
        public static int[] Theme = { 
            2130903262, 2130903294, 2130903296
        };
        public static int Theme_colorAccent = 0;
        public static int Theme_colorPrimary = 1;
        public static int Theme_colorPrimaryDark = 2;
    }
}
