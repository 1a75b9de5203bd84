package de.brineRia.app.feedback;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020065;
        public static final int x_holo_dark_content_new_picture=0x7f02007c;
        public static final int x_holo_dark_content_picture=0x7f02007d;
        public static final int x_holo_dark_device_access_camera=0x7f02007e;
        public static final int x_holo_dark_device_access_location_found=0x7f02007f;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0b004b;
        public static final int RelativeLayout2=0x7f0b004f;
        public static final int mod_feedback_ac_stoer_btn_send=0x7f0b0050;
        public static final int mod_feedback_ac_stoer_btn_speichern=0x7f0b0051;
        public static final int mod_feedback_ac_stoer_et_adresse=0x7f0b0049;
        public static final int mod_feedback_ac_stoer_et_fon=0x7f0b0040;
        public static final int mod_feedback_ac_stoer_et_mail=0x7f0b003f;
        public static final int mod_feedback_ac_stoer_et_meldetext=0x7f0b0044;
        public static final int mod_feedback_ac_stoer_et_name=0x7f0b003e;
        public static final int mod_feedback_ac_stoer_imb_fromCamera=0x7f0b004d;
        public static final int mod_feedback_ac_stoer_imb_fromGallery=0x7f0b004c;
        public static final int mod_feedback_ac_stoer_imb_geopos=0x7f0b0047;
        public static final int mod_feedback_ac_stoer_iv_image=0x7f0b004e;
        public static final int mod_feedback_ac_stoer_sp_datum=0x7f0b0046;
        public static final int mod_feedback_ac_stoer_sp_kategorie=0x7f0b0043;
        public static final int mod_feedback_ac_stoer_tv_geopos=0x7f0b0048;
        public static final int mod_feedback_ac_stoer_tv_heading=0x7f0b003c;
        public static final int progressBar1=0x7f0b0055;
        public static final int textView1=0x7f0b003d;
        public static final int textView2=0x7f0b0041;
        public static final int textView3=0x7f0b004a;
        public static final int textView4=0x7f0b0045;
        public static final int textView5=0x7f0b0042;
    }
    public static final class layout {
        public static final int activity_feedback=0x7f030018;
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
        public static final int mod_feedback_abort=0x7f05003c;
        public static final int mod_feedback_app_name=0x7f05001a;
        public static final int mod_feedback_button_save=0x7f05002a;
        public static final int mod_feedback_button_send=0x7f05002b;
        public static final int mod_feedback_category=0x7f050025;
        public static final int mod_feedback_date=0x7f050024;
        public static final int mod_feedback_delete=0x7f05003b;
        public static final int mod_feedback_delete_coords=0x7f05003d;
        public static final int mod_feedback_delete_image=0x7f05003a;
        public static final int mod_feedback_et_hint_address=0x7f05001e;
        public static final int mod_feedback_et_hint_date=0x7f05001c;
        public static final int mod_feedback_et_hint_mail=0x7f05001d;
        public static final int mod_feedback_et_hint_meldetext=0x7f05001b;
        public static final int mod_feedback_et_hint_name=0x7f05001f;
        public static final int mod_feedback_et_hint_phonenumber=0x7f050020;
        public static final int mod_feedback_geopos=0x7f050026;
        public static final int mod_feedback_get_geopos=0x7f050027;
        public static final int mod_feedback_heading=0x7f050036;
        public static final int mod_feedback_imb_camera=0x7f050029;
        public static final int mod_feedback_imb_gallery=0x7f050028;
        public static final int mod_feedback_no_coords=0x7f05003e;
        public static final int mod_feedback_picture=0x7f05002c;
        public static final int mod_feedback_send_fail=0x7f050034;
        public static final int mod_feedback_send_starts=0x7f050032;
        public static final int mod_feedback_send_success=0x7f050033;
        public static final int mod_feedback_sending_dialog_title=0x7f050035;
        public static final int mod_feedback_toast_camera_request_error=0x7f050038;
        public static final int mod_feedback_toast_gps_doesnt_find_coords=0x7f050039;
        public static final int mod_feedback_toast_no_address=0x7f050031;
        public static final int mod_feedback_toast_no_camera=0x7f050037;
        public static final int mod_feedback_toast_no_fon=0x7f05002f;
        public static final int mod_feedback_toast_no_mail=0x7f05002e;
        public static final int mod_feedback_toast_no_name=0x7f05002d;
        public static final int mod_feedback_toast_no_text=0x7f050030;
        public static final int mod_feedback_tv_description_problem=0x7f050022;
        public static final int mod_feedback_tv_image_optional=0x7f050023;
        public static final int mod_feedback_tv_personal_values=0x7f050021;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
