package ru.gardador.design;

public final class R {

    private R() {

    }

    public static final class array {

        private array() {

        }

        public static final int preloaded_fonts = 2130903040;

    }


    public static final class drawable {

        private drawable() {

        }

        public static final int gardador_coin = 2131230859;

        public static final int gardador_coin_deact = 2131230860;

        public static final int gardador_vector = 2131230861;

        public static final int another_person = 2131230862;

        public static final int arrow = 2131230863;

        public static final int auto_blue = 2131230864;

        public static final int background_location = 2131230867;

        public static final int background_search_driver_circle = 2131230868;

        public static final int banner_ad_1 = 2131230869;

        public static final int baseline_add_24 = 2131230870;

        public static final int baseline_arrow_back_24 = 2131230871;

        public static final int blue_rectangle = 2131230873;

        public static final int bonuses_fall = 2131230874;

        public static final int btn_burger = 2131230875;

        public static final int btn_plus = 2131230880;

        public static final int button_background = 2131230885;

        public static final int call = 2131230886;

        public static final int call_support = 2131230887;

        public static final int centered_point_background = 2131230896;

        public static final int circle = 2131230897;

        public static final int clear = 2131230898;

        public static final int client_for_order = 2131230900;

        public static final int coin_white_new = 2131230901;

        public static final int comments = 2131230902;

        public static final int diamond = 2131230928;

        public static final int discount = 2131230929;

        public static final int drag_handle = 2131230930;

        public static final int file_upload = 2131230932;

        public static final int finish = 2131230933;

        public static final int gift = 2131230934;

        public static final int gps_blue = 2131230937;

        public static final int icon_home = 2131230963;

        public static final int magnifying_glass = 2131230979;

        public static final int map_current_user_position = 2131230981;

        public static final int navigate = 2131231035;

        public static final int options = 2131231052;

        public static final int order_info = 2131231053;

        public static final int pin_gps_black = 2131231054;

        public static final int promo_activated = 2131231055;

        public static final int receipts = 2131231056;

        public static final int receive_gift = 2131231057;

        public static final int rounded_back = 2131231058;

        public static final int search_icon = 2131231059;

        public static final int selected = 2131231066;

        public static final int share_icon = 2131231067;

        public static final int share_promo_img = 2131231068;

        public static final int star = 2131231069;

        public static final int subscribe_percent = 2131231070;

        public static final int subscription_content = 2131231071;

        public static final int time = 2131231073;

        public static final int upload_icon = 2131231076;

        public static final int user_help = 2131231077;

        public static final int work = 2131231079;

    }


    public static final class id {

        private id() {

        }

        public static final int back_arrow = 2131361877;

        public static final int centerView = 2131361890;

        public static final int centerView2 = 2131361891;

        public static final int constraintLayout = 2131361909;

        public static final int container = 2131361911;

        public static final int layoutSearchDriverCircle = 2131362015;

        public static final int layoutSearchDriverCircle2 = 2131362016;

        public static final int layoutSearchDriverCircle3 = 2131362017;

        public static final int progress = 2131362135;

        public static final int textTime = 2131362227;

        public static final int textTimeMins = 2131362228;

        public static final int title = 2131362240;

        public static final int webView = 2131362267;

    }


    public static final class layout {

        private layout() {

        }

        public static final int activity_web_view = 2131558428;

        public static final int map_center_point = 2131558452;

        public static final int map_centered_address_view = 2131558453;

        public static final int map_end_point = 2131558454;

        public static final int map_start_point = 2131558455;

        public static final int view_search_driver = 2131558512;

    }


    public static final class plurals {

        private plurals() {

        }

        public static final int access_bonus_score_plural = 2131755008;

        public static final int bonus_score_plural = 2131755009;

        public static final int wait_time_config = 2131755011;

    }


    public static final class raw {

        private raw() {

        }

        public static final int cancelorder = 2131820544;

        public static final int driverfound = 2131820545;

        public static final int driverwait = 2131820546;

    }


    public static final class font {

        private font() {

        }

        public static final int roboto_bold = 2131296256;

        public static final int roboto_italic = 2131296257;

        public static final int roboto_light = 2131296258;

        public static final int roboto_medium = 2131296259;

        public static final int roboto_regular = 2131296260;

    }


    public static final class style {

        private style() {

        }

        public static final int DefaultTheme = 2131951906;

    }


    public static final class string {

        private string() {

        }

        public static final int activate = 2131886107;

        public static final int add_new_card = 2131886108;

        public static final int add_new_order = 2131886109;

        public static final int addition_field_body = 2131886110;

        public static final int addition_field_is_empty = 2131886111;

        public static final int additional_field_empty = 2131886112;

        public static final int additional_field_title = 2131886113;

        public static final int address = 2131886114;

        public static final int address_from_hint = 2131886115;

        public static final int addresses = 2131886116;

        public static final int aggregator_cancel_all_body = 2131886117;

        public static final int aggregator_cancel_body = 2131886118;

        public static final int aggregator_cancel_title = 2131886119;

        public static final int aggregator_time = 2131886120;

        public static final int aggregators_body = 2131886121;

        public static final int aggregators_title = 2131886122;

        public static final int app_police_body = 2131886125;

        public static final int app_police_title = 2131886126;

        public static final int app_tutorial_body = 2131886127;

        public static final int app_tutorial_title = 2131886128;

        public static final int auto_business = 2131886130;

        public static final int auto_child = 2131886131;

        public static final int auto_comfort = 2131886132;

        public static final int auto_comfort_plus = 2131886133;

        public static final int auto_economy = 2131886134;

        public static final int auto_empty = 2131886135;

        public static final int auto_favorite = 2131886136;

        public static final int auto_minivan = 2131886137;

        public static final int auto_urgent = 2131886138;

        public static final int auto_vip = 2131886139;

        public static final int auto_vip_plus = 2131886140;

        public static final int autopark_name = 2131886141;

        public static final int back = 2131886142;

        public static final int bonus_score = 2131886143;

        public static final int call_driver = 2131886154;

        public static final int call_support = 2131886162;

        public static final int can_u_remove_order = 2131886163;

        public static final int cancel = 2131886164;

        public static final int cancel_order = 2131886165;

        public static final int cancel_order_inv = 2131886166;

        public static final int cannot_create_orders = 2131886167;

        public static final int cannot_enter_sms = 2131886168;

        public static final int card_removed = 2131886169;

        public static final int change_account = 2131886170;

        public static final int change_address = 2131886171;

        public static final int change_email_title = 2131886172;

        public static final int change_name = 2131886173;

        public static final int change_phone_title = 2131886174;

        public static final int check_connection = 2131886178;

        public static final int click_police_login = 2131886180;

        public static final int click_police_login_part = 2131886181;

        public static final int close = 2131886182;

        public static final int code_from_sms = 2131886185;

        public static final int comment = 2131886188;

        public static final int comment_to_driver = 2131886189;

        public static final int confirmed_text = 2131886208;

        public static final int contacts = 2131886209;

        public static final int continue_mes = 2131886210;

        public static final int cost = 2131886211;

        public static final int create_order_when_title = 2131886212;

        public static final int day_1 = 2131886244;

        public static final int day_2 = 2131886245;

        public static final int day_3 = 2131886246;

        public static final int day_4 = 2131886247;

        public static final int day_5 = 2131886248;

        public static final int day_6 = 2131886249;

        public static final int day_7 = 2131886250;

        public static final int default_status_search_driver = 2131886254;

        public static final int delete_account = 2131886256;

        public static final int delete_account_message = 2131886257;

        public static final int device_no_memory = 2131886258;

        public static final int distance_km = 2131886260;

        public static final int download_receipt = 2131886261;

        public static final int driver = 2131886262;

        public static final int driver_full_phone = 2131886263;

        public static final int email = 2131886265;

        public static final int emulator_body = 2131886267;

        public static final int enter_additional_options = 2131886268;

        public static final int enter_address = 2131886269;

        public static final int enter_correct_comment = 2131886270;

        public static final int enter_email_error = 2131886271;

        public static final int enter_name_or_phone = 2131886272;

        public static final int enter_phone_number = 2131886273;

        public static final int enter_promo = 2131886274;

        public static final int error_incorrect_name = 2131886277;

        public static final int error_parse_name = 2131886278;

        public static final int error_title = 2131886279;

        public static final int exit = 2131886280;

        public static final int exit_from_profile_message = 2131886281;

        public static final int exit_mes = 2131886282;

        public static final int favourite_address_comment_placeholder = 2131886287;

        public static final int favourite_address_enter_address = 2131886288;

        public static final int favourite_address_enter_name = 2131886289;

        public static final int favourite_address_enter_name_or_address = 2131886290;

        public static final int favourite_address_not_saved = 2131886291;

        public static final int favourite_address_not_updated = 2131886292;

        public static final int favourite_address_saved = 2131886293;

        public static final int favourite_address_updated = 2131886294;

        public static final int favourite_addresses_empty = 2131886295;

        public static final int file = 2131886297;

        public static final int gift_input_promocode = 2131886300;

        public static final int gift_invite_friends = 2131886301;

        public static final int gift_invite_text = 2131886302;

        public static final int gift_promocode = 2131886303;

        public static final int gift_promocode_text = 2131886304;

        public static final int gift_title = 2131886305;

        public static final int good = 2131886306;

        public static final int gotovo = 2131886311;

        public static final int help = 2131886312;

        public static final int hint_1 = 2131886314;

        public static final int hint_2 = 2131886315;

        public static final int house = 2131886316;

        public static final int loaded = 2131886321;

        public static final int loading = 2131886322;

        public static final int login_screen_subtitle = 2131886323;

        public static final int map = 2131886341;

        public static final int menu_my_addresses = 2131886364;

        public static final int menu_orders = 2131886365;

        public static final int menu_payment_method = 2131886366;

        public static final int menu_version = 2131886367;

        public static final int modify_addresses_not_available = 2131886369;

        public static final int month_1 = 2131886370;

        public static final int month_10 = 2131886371;

        public static final int month_10_short = 2131886372;

        public static final int month_11 = 2131886373;

        public static final int month_11_short = 2131886374;

        public static final int month_12 = 2131886375;

        public static final int month_12_short = 2131886376;

        public static final int month_1_short = 2131886377;

        public static final int month_2 = 2131886378;

        public static final int month_2_short = 2131886379;

        public static final int month_3 = 2131886380;

        public static final int month_3_short = 2131886381;

        public static final int month_4 = 2131886382;

        public static final int month_4_short = 2131886383;

        public static final int month_5 = 2131886384;

        public static final int month_5_short = 2131886385;

        public static final int month_6 = 2131886386;

        public static final int month_6_short = 2131886387;

        public static final int month_7 = 2131886388;

        public static final int month_7_short = 2131886389;

        public static final int month_8 = 2131886390;

        public static final int month_8_short = 2131886391;

        public static final int month_9 = 2131886392;

        public static final int month_9_short = 2131886393;

        public static final int name = 2131886456;

        public static final int new_address = 2131886458;

        public static final int new_code_received = 2131886459;

        public static final int next = 2131886460;

        public static final int no_connection = 2131886461;

        public static final int no_connection_body_1 = 2131886462;

        public static final int no_connection_body_2 = 2131886463;

        public static final int no_connection_title = 2131886464;

        public static final int no_mes = 2131886465;

        public static final int obligary = 2131886467;

        public static final int off_caps = 2131886469;

        public static final int ok_mes = 2131886470;

        public static final int order_add_planed = 2131886472;

        public static final int order_cancel_message = 2131886473;

        public static final int order_cancel_title = 2131886474;

        public static final int order_class = 2131886475;

        public static final int order_comment = 2131886476;

        public static final int order_distance = 2131886477;

        public static final int order_info = 2131886478;

        public static final int order_info_title = 2131886479;

        public static final int order_info_title_sub = 2131886480;

        public static final int order_is_empty = 2131886481;

        public static final int order_mini_driver_search = 2131886482;

        public static final int order_params_empty = 2131886483;

        public static final int order_planned = 2131886484;

        public static final int order_planned_body = 2131886485;

        public static final int order_price = 2131886486;

        public static final int order_price_info = 2131886487;

        public static final int order_status_progress = 2131886488;

        public static final int order_status_wait_client = 2131886489;

        public static final int order_status_wait_driver = 2131886490;

        public static final int order_time = 2131886491;

        public static final int order_to = 2131886492;

        public static final int order_to_another = 2131886493;

        public static final int order_when = 2131886494;

        public static final int orders_history = 2131886495;

        public static final int path_time = 2131886501;

        public static final int path_time_small = 2131886502;

        public static final int pay_wait_time = 2131886503;

        public static final int payment_method_str = 2131886504;

        public static final int payment_str = 2131886505;

        public static final int phone_number = 2131886506;

        public static final int pick_point_from_map = 2131886507;

        public static final int planned_empty = 2131886508;

        public static final int planned_orders = 2131886509;

        public static final int please_wait = 2131886510;

        public static final int promo_activated = 2131886512;

        public static final int questions_and_answers = 2131886513;

        public static final int rate_order_subtitle = 2131886516;

        public static final int relogin_to_app = 2131886517;

        public static final int remove = 2131886518;

        public static final int rub_char = 2131886519;

        public static final int same_error = 2131886520;

        public static final int save = 2131886521;

        public static final int search_address_hint = 2131886522;

        public static final int select = 2131886528;

        public static final int select_point = 2131886529;

        public static final int send = 2131886531;

        public static final int send_new_sms_code = 2131886532;

        public static final int settings = 2131886533;

        public static final int sms_code_right = 2131886536;

        public static final int sms_part_1 = 2131886537;

        public static final int sms_part_2 = 2131886538;

        public static final int sorry = 2131886540;

        public static final int sorry_body = 2131886541;

        public static final int submit = 2131886543;

        public static final int subscribe_activate = 2131886544;

        public static final int subscribe_ad_title = 2131886545;

        public static final int support = 2131886547;

        public static final int support_input_placeholder = 2131886548;

        public static final int support_input_quest = 2131886549;

        public static final int support_send_title = 2131886550;

        public static final int support_upload_hint = 2131886551;

        public static final int sure_to_remove_card = 2131886552;

        public static final int sure_to_remove_favourite_address = 2131886553;

        public static final int tariff_str = 2131886556;

        public static final int time = 2131886558;

        public static final int title = 2131886571;

        public static final int update = 2131886574;

        public static final int wait_time = 2131886575;

        public static final int wait_time_end_point = 2131886576;

        public static final int wait_time_start_point = 2131886577;

        public static final int warning = 2131886578;

        public static final int where_to_go = 2131886580;

        public static final int who_is_person = 2131886581;

        public static final int yes_mes = 2131886585;

        public static final int your_driver = 2131886586;

    }


    public static final class xml {

        private xml() {

        }

        public static final int lang_config = 2132082689;

    }

}
