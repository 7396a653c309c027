package com.supersonicads.sdk.android;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f02001e;
        public static final int land_moregames_button=0x7f02001f;
        public static final int moregames_button=0x7f020020;
        public static final int offline_banner_fullsize=0x7f020024;
        public static final int offline_banner_phone=0x7f020025;
        public static final int offline_banner_tablet=0x7f020026;
    }
    public static final class id {
        public static final int gl_surfaceview=0x7f06001c;
        public static final int land_moregames_button=0x7f060001;
        public static final int layout=0x7f06001a;
        public static final int moregames_button=0x7f060000;
        public static final int textField=0x7f06001b;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int moregames_webview_activity_listener=0x7f050000;
        public static final int moregames_webview_game_activity_class=0x7f050001;
        public static final int moregames_webview_game_orientation=0x7f050004;
        public static final int moregames_webview_source_orientation=0x7f050003;
        public static final int moregames_webview_url_prefix=0x7f050002;
        public static final int xperiaplay_moregames_webview_activity_orientation=0x7f050005;
    }
    public static final class raw {
    }
}
