package com.galrovel.popstar.mitv;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int galrovel_black=0x7f060000;
    }
    public static final class dimen {
        public static final int button_height=0x7f070000;
        public static final int bottom_tab_font_size=0x7f070001;
        public static final int bottom_tab_padding_drawable=0x7f070003;
        public static final int bottom_tab_padding_up=0x7f070002;
        public static final int switch_logo_bottom_padding=0x7f070004;
    }
    public static final class drawable {
        public static final int bg_lingqu=0x7f020000;
        public static final int btn_close=0x7f020001;
        public static final int btn_lingqu=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int galrovel_notification=0x7f020004;
    }
    public static final class id {
        public static final int call_phone_commitBtn=0x7f080001;
        public static final int call_phone_phoneView=0x7f080000;
        public static final int show_web_webView=0x7f080002;
        public static final int galrovel_notification_content=0x7f080005;
        public static final int galrovel_notification_icon=0x7f080003;
        public static final int galrovel_notification_image=0x7f080007;
        public static final int galrovel_notification_progressbar=0x7f080006;
        public static final int galrovel_notification_text_progress=0x7f080008;
        public static final int galrovel_notification_title=0x7f080004;
    }
    public static final class layout {
        public static final int invited_box=0x7f030000;
        public static final int show_web=0x7f030001;
        public static final int galrovel_notification=0x7f030002;
    }
    public static final class string {
        public static final int app_id=0x7f050000;
        public static final int fb_app_id=0x7f050001;
        public static final int leaderboard_HIGHSCORE=0x7f050002;
        public static final int app_name=0x7f050003;
        public static final int ok=0x7f050004;
        public static final int cancle=0x7f050005;
        public static final int yes=0x7f050006;
        public static final int no=0x7f050007;
        public static final int galrovel_download_failed_tips=0x7f050008;
        public static final int galrovel_download_failed_tips_break_point_download=0x7f050009;
        public static final int galrovel_download_install_tips=0x7f05000a;
    }
    public static final class style {
        public static final int dialogStyleWindow=0x7f040000;
        public static final int NotificationTitle=0x7f040001;
        public static final int NotificationText=0x7f040002;
    }
}
