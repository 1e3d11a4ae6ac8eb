package com.selnevan.blue_wifi_car;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int dialog_enter = 2130771996;
        public static int dialog_exit = 2130771997;
        public static int fade_in = 2130771998;
        public static int fade_out = 2130771999;
        public static int finish_enter_anim = 2130772000;
        public static int finish_exit_anim = 2130772001;
        public static int jump_enter_anim = 2130772003;
        public static int jump_exit_anim = 2130772004;

        private anim() {
        }
    }

    public static final class array {
        public static int connect_val = 2130903040;
        public static int yg_size_val = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int notSelectedTextColor = 2131100369;
        public static int white = 2131100395;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131165328;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_joystick_area = 2131230842;
        public static int bg_joystick_base = 2131230843;
        public static int bg_joystick_handle = 2131230844;
        public static int bg_tech_gradient = 2131230845;
        public static int bg_white_rounded = 2131230846;
        public static int bg_white_rounded_tm = 2131230847;
        public static int bj = 2131230848;
        public static int bj1 = 2131230849;
        public static int ble = 2131230850;
        public static int bluetooth = 2131230851;
        public static int btn_full_screen = 2131230856;
        public static int btn_glass_selector = 2131230857;
        public static int circle_button_green = 2131230862;
        public static int circle_button_red = 2131230863;
        public static int connect = 2131230864;
        public static int dialog_background = 2131230870;
        public static int help = 2131230871;
        public static int ic_launcher_background = 2131230877;
        public static int ic_launcher_foreground = 2131230878;
        public static int ic_wifi = 2131230887;
        public static int joystick_bg = 2131230888;
        public static int logo = 2131230889;
        public static int s1 = 2131230963;
        public static int s2 = 2131230964;
        public static int s3 = 2131230965;
        public static int s4 = 2131230966;
        public static int s5 = 2131230967;
        public static int setting = 2131230968;
        public static int showhelpico = 2131230969;
        public static int tly_off = 2131230971;
        public static int tly_on = 2131230972;
        public static int welcome = 2131230975;
        public static int wl = 2131230976;

        private drawable() {
        }
    }

    public static final class id {
        public static int First2Fragment = 2131296263;
        public static int FirstFragment = 2131296264;
        public static int Second2Fragment = 2131296272;
        public static int SecondFragment = 2131296273;
        public static int accelerometer_text = 2131296277;
        public static int action_First2Fragment_to_Second2Fragment = 2131296314;
        public static int action_FirstFragment_to_SecondFragment = 2131296315;
        public static int action_Second2Fragment_to_First2Fragment = 2131296316;
        public static int action_SecondFragment_to_FirstFragment = 2131296317;
        public static int activity_main = 2131296337;
        public static int btnBackward = 2131296367;
        public static int btnForward = 2131296368;
        public static int btnGotIt = 2131296369;
        public static int btnLeft = 2131296370;
        public static int btnRight = 2131296371;
        public static int btnStop = 2131296372;
        public static int btn_view = 2131296373;
        public static int button_first = 2131296375;
        public static int button_second = 2131296376;
        public static int connect_statu_led = 2131296401;
        public static int connect_statu_text = 2131296402;
        public static int container = 2131296404;
        public static int dialog_button = 2131296429;
        public static int dialog_card = 2131296430;
        public static int dialog_content = 2131296431;
        public static int dialog_title = 2131296432;
        public static int gravitySensingPlate = 2131296486;
        public static int gyroscope_text = 2131296490;
        public static int home_id = 2131296495;
        public static int iv_rssi = 2131296513;
        public static int iv_type = 2131296514;
        public static int list_view = 2131296527;
        public static int magnetic_text = 2131296531;
        public static int main = 2131296532;
        public static int nav = 2131296592;
        public static int nav_graph = 2131296594;
        public static int nav_graph2 = 2131296595;
        public static int nav_host_fragment_content_help = 2131296597;
        public static int nav_host_fragment_content_m2 = 2131296598;
        public static int news_item_content_text_view = 2131296609;
        public static int orientation_text = 2131296635;
        public static int rocker = 2131296669;
        public static int settings = 2131296698;
        public static int swipe_layout = 2131296740;
        public static int textview_first = 2131296772;
        public static int textview_second = 2131296773;
        public static int tvTitle = 2131296790;
        public static int tv_name = 2131296791;
        public static int tv_rssi = 2131296792;
        public static int tv_version_info = 2131296793;
        public static int yg_img = 2131296817;
        public static int yg_view = 2131296818;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_help = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_welcome = 2131492894;
        public static int bottom_sheet_layout = 2131492895;
        public static int content_help = 2131492896;
        public static int content_m2 = 2131492897;
        public static int control_button = 2131492898;
        public static int custom_alert_dialog = 2131492899;
        public static int dialog_help = 2131492916;
        public static int fragment_first = 2131492918;
        public static int fragment_first2 = 2131492919;
        public static int fragment_second = 2131492920;
        public static int fragment_second2 = 2131492921;
        public static int home_main = 2131492922;
        public static int list_item = 2131492924;
        public static int settings_activity = 2131493001;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131689472;
        public static int nav_graph2 = 2131689473;

        private navigation() {
        }
    }

    public static final class string {
        public static int Bluetooth = 2131820544;
        public static int app_name = 2131820573;
        public static int attachment_summary_off = 2131820575;
        public static int attachment_summary_on = 2131820576;
        public static int attachment_title = 2131820577;
        public static int connec_way_title = 2131820588;
        public static int first_fragment_label = 2131820597;
        public static int full_screen_title = 2131820598;
        public static int lorem_ipsum = 2131820602;
        public static int messages_header = 2131820641;
        public static int next = 2131820706;
        public static int power_by = 2131820713;
        public static int previous = 2131820715;
        public static int second_fragment_label = 2131820722;
        public static int signature_title = 2131820725;
        public static int sync_header = 2131820728;
        public static int title_activity_settings = 2131820729;
        public static int wifi = 2131820733;
        public static int yg_size_title = 2131820734;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Blue_wifi_car = 2131886169;
        public static int Theme_Blue_wifi_car = 2131886660;
        public static int Theme_FullScreen = 2131886667;
        public static int nullTheme = 2131887232;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int root_preferences = 2132017154;

        private xml() {
        }
    }
}
