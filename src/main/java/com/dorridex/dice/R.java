package com.dorridex.dice;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int boldtext=0x7f020000;
        public static final int boldtextspt=0x7f020001;
        public static final int company_icon=0x7f020002;
        public static final int dialog_bg_bottom_center=0x7f020003;
        public static final int dialog_bg_bottom_left=0x7f020004;
        public static final int dialog_bg_bottom_right=0x7f020005;
        public static final int dialog_bg_center_center=0x7f020006;
        public static final int dialog_bg_center_left=0x7f020007;
        public static final int dialog_bg_center_right=0x7f020008;
        public static final int dialog_bg_top_center=0x7f020009;
        public static final int dialog_bg_top_left=0x7f02000a;
        public static final int dialog_bg_top_right=0x7f02000b;
        public static final int exit_normal=0x7f02000c;
        public static final int exit_pressed=0x7f02000d;
        public static final int help_normal=0x7f02000e;
        public static final int help_pressed=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int info_normal=0x7f020011;
        public static final int info_pressed=0x7f020012;
        public static final int like=0x7f020013;
        public static final int logo=0x7f020014;
        public static final int play_normal=0x7f020015;
        public static final int play_pressed=0x7f020016;
        public static final int sound_normal=0x7f020017;
        public static final int sound_pressed=0x7f020018;
        public static final int text=0x7f020019;
        public static final int textspt=0x7f02001a;
    }
    public static final class id {
        public static final int MainFutureCanvas=0x7f060001;
        public static final int RelativeLayout01=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int roll=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int crash_toast_text=0x7f050001;
    }
}
