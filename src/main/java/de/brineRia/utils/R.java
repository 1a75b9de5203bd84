package de.brineRia.utils;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020065;
    }
    public static final class id {
        public static final int progressBar1=0x7f0b0055;
    }
    public static final class layout {
        public static final int dialog_sending=0x7f03001a;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int dialog_no_gps_message=0x7f050014;
        public static final int dialog_no_gps_negBtn_Close=0x7f050017;
        public static final int dialog_no_gps_negBtn_CloseApp=0x7f050016;
        public static final int dialog_no_gps_posBtn=0x7f050015;
        public static final int dialog_no_gps_title=0x7f050013;
        public static final int dialog_no_network_message=0x7f05000f;
        public static final int dialog_no_network_negBtn_Close=0x7f050012;
        public static final int dialog_no_network_negBtn_CloseApp=0x7f050011;
        public static final int dialog_no_network_posBtn=0x7f050010;
        public static final int dialog_no_network_title=0x7f05000e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
