package com.zenbefen.android.widget.jpush;

public final class R
{

    public static final class drawable
    {

        public static final int border_bg = 0x7f020016;
        public static final int bottom_bg = 0x7f020017;
        public static final int corners_bg = 0x7f02001b;
        public static final int ic_launcher = 0x7f020022;
        public static final int jpush_notification_icon = 0x7f02002c;
        public static final int stripes = 0x7f020050;
        public static final int tiledstripes = 0x7f02005a;
        public static final int top_bg = 0x7f02005c;

    }

    public static final class string
    {

        public static final int app_name = 0x7f080000;
        public static final int jpush_channel = 0x7f08000e;
        public static final int jpush_appkey = 0x7f08000f;
    }

    public static final class style
    {
        public static final int AppTheme = 0x7f090001;
        public static final int AppBaseTheme = 0x7f090000;
    }

}
