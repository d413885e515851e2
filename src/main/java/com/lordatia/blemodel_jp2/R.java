package com.lordatia.blemodel_jp2;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int global_custom_wait_progress_round = 2130771980;
        public static int progressbar_round = 2130771981;
    }

    public static final class color {
        private color() {
        }

        public static int bg_data_btn_text_black_color_selector = 2130968606;
        public static int bg_data_btn_text_color_selector = 2130968607;
        public static int bg_upgrade_btn_color_selector = 2130968608;
        public static int black_text = 2130968609;
        public static int btn_bg_color_disable = 2130968616;
        public static int btn_bg_color_normal = 2130968617;
        public static int btn_bg_color_pressed = 2130968618;
        public static int btn_text_color_disable = 2130968619;
        public static int btn_text_color_normal = 2130968620;
        public static int btn_text_color_selector = 2130968621;
        public static int category_color_1 = 2130968624;
        public static int category_color_2 = 2130968625;
        public static int category_color_3 = 2130968626;
        public static int category_color_4 = 2130968627;
        public static int category_color_5 = 2130968628;
        public static int colorAccent = 2130968629;
        public static int colorPrimary = 2130968630;
        public static int colorPrimaryDark = 2130968631;
        public static int color_data_btn_black_text_disable = 2130968632;
        public static int color_data_btn_normal = 2130968633;
        public static int color_data_btn_text_disable = 2130968634;
        public static int color_upgrade_btn_text_disable = 2130968635;
        public static int color_upgrade_btn_text_normal = 2130968636;
        public static int line_bg = 2130968647;
        public static int orange_def = 2130968662;
        public static int spinner_item_text_color_selector = 2130968677;
        public static int spinner_list_item_normal = 2130968678;
        public static int spinner_list_item_pressed = 2130968679;
        public static int spinner_list_item_selected = 2130968680;
        public static int update_dialog_btn_text_selector = 2130968689;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int item_param_height = 2131034206;
        public static int spinner_width = 2131034225;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_btn_color_selector = 2131099733;
        public static int bg_cust_btn = 2131099734;
        public static int bg_cust_btn_disable = 2131099735;
        public static int bg_cust_btn_normal = 2131099736;
        public static int bg_cust_btn_upgrade_selector = 2131099737;
        public static int bg_home = 2131099738;
        public static int bg_main_logo = 2131099739;
        public static int bg_progress = 2131099740;
        public static int bg_real_data_item_blue = 2131099741;
        public static int bg_real_data_item_green = 2131099742;
        public static int bg_real_data_item_purple = 2131099743;
        public static int bg_real_data_item_red = 2131099744;
        public static int bg_real_data_item_yello = 2131099745;
        public static int bg_search_ble_btn = 2131099746;
        public static int bg_search_editview = 2131099747;
        public static int bg_spinner_text = 2131099748;
        public static int bg_spinner_text_black = 2131099749;
        public static int bg_toast = 2131099750;
        public static int btn_bg_customer_other_shape = 2131099751;
        public static int btn_bg_customer_pressed_shape = 2131099752;
        public static int btn_bg_customer_shape = 2131099753;
        public static int btn_customer_selector = 2131099754;
        public static int btn_main_connect = 2131099755;
        public static int btn_settings_bg = 2131099756;
        public static int checkbox_left_right_bg = 2131099757;
        public static int checkbox_left_right_switch_off = 2131099758;
        public static int checkbox_left_right_switch_off_disable = 2131099759;
        public static int checkbox_left_right_switch_on = 2131099760;
        public static int checkbox_left_right_switch_on_disable = 2131099761;
        public static int contacts_search_icon = 2131099762;
        public static int cust_spinner_bg = 2131099763;
        public static int data_btn_bg_disable = 2131099764;
        public static int dialog_menu_bg = 2131099765;
        public static int edit_view_cursor_bg = 2131099766;
        public static int global_custom_wait_progress_1 = 2131099767;
        public static int global_custom_wait_progress_2 = 2131099768;
        public static int global_custom_wait_progress_3 = 2131099769;
        public static int global_custom_wait_progress_4 = 2131099770;
        public static int global_custom_wait_progress_5 = 2131099771;
        public static int global_custom_wait_progress_6 = 2131099772;
        public static int global_custom_wait_progress_7 = 2131099773;
        public static int global_custom_wait_progress_8 = 2131099774;
        public static int ic_back_focus = 2131099775;
        public static int ic_back_normal = 2131099776;
        public static int ic_back_press = 2131099777;
        public static int ic_back_selector = 2131099778;
        public static int ic_data_bg_normal = 2131099779;
        public static int ic_data_btn_bg_selector = 2131099780;
        public static int ic_dl_progress1 = 2131099781;
        public static int ic_dl_progress2 = 2131099782;
        public static int ic_dl_progress3 = 2131099783;
        public static int ic_dl_progress4 = 2131099784;
        public static int ic_dl_progress5 = 2131099785;
        public static int ic_dl_progress6 = 2131099786;
        public static int ic_dl_progress7 = 2131099787;
        public static int ic_dl_progress8 = 2131099788;
        public static int ic_dl_progress9 = 2131099789;
        public static int ic_func__bluetooth = 2131099790;
        public static int ic_func__bluetooth_disable = 2131099791;
        public static int ic_func__bluetooth_normal = 2131099792;
        public static int ic_func__bluetooth_press = 2131099793;
        public static int ic_func__bluetooth_selector = 2131099794;
        public static int ic_func_data = 2131099795;
        public static int ic_func_data_disable = 2131099796;
        public static int ic_func_data_normal = 2131099797;
        public static int ic_func_data_press = 2131099798;
        public static int ic_func_data_selector = 2131099799;
        public static int ic_func_firmware = 2131099800;
        public static int ic_func_firmware_disable = 2131099801;
        public static int ic_func_firmware_normal = 2131099802;
        public static int ic_func_firmware_press = 2131099803;
        public static int ic_func_firmware_selector = 2131099804;
        public static int ic_func_settings = 2131099805;
        public static int ic_func_settings_disable = 2131099806;
        public static int ic_func_settings_normal = 2131099807;
        public static int ic_func_settings_press = 2131099808;
        public static int ic_func_settings_selector = 2131099809;
        public static int ic_launcher = 2131099810;
        public static int ic_launcher_background = 2131099811;
        public static int ic_launcher_foreground = 2131099812;
        public static int ic_spinner_down = 2131099813;
        public static int ic_start_search = 2131099814;
        public static int ic_stop_search = 2131099815;
        public static int ic_switch_param_left_normal = 2131099816;
        public static int ic_switch_param_left_press = 2131099817;
        public static int ic_switch_param_left_selector = 2131099818;
        public static int ic_switch_param_right_normal = 2131099819;
        public static int ic_switch_param_right_press = 2131099820;
        public static int ic_switch_param_right_selector = 2131099821;
        public static int ic_update_progress1 = 2131099822;
        public static int ic_update_progress2 = 2131099823;
        public static int ic_update_progress3 = 2131099824;
        public static int ic_update_progress4 = 2131099825;
        public static int ic_update_progress5 = 2131099826;
        public static int ic_update_progress6 = 2131099827;
        public static int ic_update_progress7 = 2131099828;
        public static int ic_update_progress8 = 2131099829;
        public static int ic_update_progress9 = 2131099830;
        public static int listview_divider_line_category1 = 2131099831;
        public static int listview_divider_line_category2 = 2131099832;
        public static int listview_divider_line_category3 = 2131099833;
        public static int listview_divider_line_category4 = 2131099834;
        public static int listview_divider_line_category5 = 2131099835;
        public static int main_bluetooth_disable = 2131099836;
        public static int main_bluetooth_normal = 2131099837;
        public static int main_bluetooth_press = 2131099838;
        public static int main_data_disable = 2131099839;
        public static int main_data_normal = 2131099840;
        public static int main_data_press = 2131099841;
        public static int main_def_btn_category_1 = 2131099842;
        public static int main_def_btn_category_2 = 2131099843;
        public static int main_def_btn_category_3 = 2131099844;
        public static int main_def_btn_category_4 = 2131099845;
        public static int main_def_btn_category_5 = 2131099846;
        public static int main_firmware_disable = 2131099847;
        public static int main_firmware_normal = 2131099848;
        public static int main_firmware_press = 2131099849;
        public static int main_item_bluetooth_selector = 2131099850;
        public static int main_item_data_selector = 2131099851;
        public static int main_item_firmware_selector = 2131099852;
        public static int main_item_settings_selector = 2131099853;
        public static int main_save_btn_category_1 = 2131099854;
        public static int main_save_btn_category_2 = 2131099855;
        public static int main_save_btn_category_3 = 2131099856;
        public static int main_save_btn_category_4 = 2131099857;
        public static int main_save_btn_category_5 = 2131099858;
        public static int main_settings_disable = 2131099859;
        public static int main_settings_normal = 2131099860;
        public static int main_settings_press = 2131099861;
        public static int pop_item_bg_selector = 2131099874;
        public static int seek = 2131099875;
        public static int seek_bkg = 2131099876;
        public static int seekbar_horization = 2131099877;
        public static int settings_home_icon = 2131099878;
        public static int settings_item_bg_cagetory_1 = 2131099879;
        public static int settings_item_bg_cagetory_2 = 2131099880;
        public static int settings_item_bg_cagetory_3 = 2131099881;
        public static int settings_item_bg_cagetory_4 = 2131099882;
        public static int settings_item_bg_cagetory_5 = 2131099883;
        public static int settings_title_bg_cagetory_1 = 2131099884;
        public static int settings_title_bg_cagetory_2 = 2131099885;
        public static int settings_title_bg_cagetory_3 = 2131099886;
        public static int settings_title_bg_cagetory_4 = 2131099887;
        public static int settings_title_bg_cagetory_5 = 2131099888;
        public static int settings_total_category_1 = 2131099889;
        public static int settings_total_category_2 = 2131099890;
        public static int settings_total_category_3 = 2131099891;
        public static int settings_total_category_4 = 2131099892;
        public static int settings_total_category_5 = 2131099893;
        public static int shape_btn_bg_b = 2131099894;
        public static int shape_btn_bg_g = 2131099895;
        public static int shape_popupwindow_list_bg = 2131099896;
    }

    public static final class id {
        private id() {
        }

        public static int btEnter = 2131165251;
        public static int btExist = 2131165252;
        public static int btReset = 2131165253;
        public static int btStart = 2131165254;
        public static int btUpdateStart = 2131165255;
        public static int btWrite = 2131165256;
        public static int btn_device_connect = 2131165257;
        public static int content = 2131165268;
        public static int disconnectBtn = 2131165278;
        public static int dlProgress = 2131165279;
        public static int dlProgress2 = 2131165280;
        public static int download = 2131165281;
        public static int etFilter = 2131165284;
        public static int etPassword = 2131165285;
        public static int flDlProgress = 2131165291;
        public static int flUpdateProgress = 2131165292;
        public static int id_btn_edit_cancel = 2131165301;
        public static int id_btn_edit_sure = 2131165302;
        public static int id_iv_loadingImageView = 2131165303;
        public static int id_ll_layout = 2131165304;
        public static int id_tv_cancel_reason = 2131165305;
        public static int id_tv_loadingmsg = 2131165306;
        public static int id_tv_title = 2131165307;
        public static int itemView = 2131165313;
        public static int ivBack = 2131165315;
        public static int ivBluetooth = 2131165316;
        public static int ivData = 2131165317;
        public static int ivDlProgress1 = 2131165318;
        public static int ivDlProgress2 = 2131165319;
        public static int ivDlProgress3 = 2131165320;
        public static int ivDlProgress4 = 2131165321;
        public static int ivDlProgress5 = 2131165322;
        public static int ivDlProgress6 = 2131165323;
        public static int ivDlProgress7 = 2131165324;
        public static int ivDlProgress8 = 2131165325;
        public static int ivDlProgress9 = 2131165326;
        public static int ivFirmware = 2131165327;
        public static int ivHomeHouse = 2131165328;
        public static int ivHouse = 2131165329;
        public static int ivIcon = 2131165330;
        public static int ivSearchStatus = 2131165331;
        public static int ivSettings = 2131165332;
        public static int ivSwitchLeft = 2131165333;
        public static int ivSwitchRight = 2131165334;
        public static int ivUdProgress1 = 2131165335;
        public static int ivUdProgress2 = 2131165336;
        public static int ivUdProgress3 = 2131165337;
        public static int ivUdProgress4 = 2131165338;
        public static int ivUdProgress5 = 2131165339;
        public static int ivUdProgress6 = 2131165340;
        public static int ivUdProgress7 = 2131165341;
        public static int ivUdProgress8 = 2131165342;
        public static int ivUdProgress9 = 2131165343;
        public static int line = 2131165345;
        public static int line2 = 2131165347;
        public static int line3 = 2131165348;
        public static int listview = 2131165351;
        public static int llActionBar = 2131165352;
        public static int llActionBtn = 2131165353;
        public static int llBleBtn = 2131165354;
        public static int llBtn1 = 2131165355;
        public static int llBuildTime = 2131165356;
        public static int llCategory = 2131165357;
        public static int llCategoryContent = 2131165358;
        public static int llCategoryTitle = 2131165359;
        public static int llContentView = 2131165360;
        public static int llDataInfo = 2131165361;
        public static int llGrandMenu = 2131165362;
        public static int llLoadingFile = 2131165363;
        public static int llParam = 2131165364;
        public static int llRealDataItem = 2131165365;
        public static int llRoot = 2131165366;
        public static int llSearchBleBtn = 2131165367;
        public static int llUpdateStart = 2131165368;
        public static int llVersion = 2131165369;
        public static int ll_address = 2131165370;
        public static int ll_device_message = 2131165371;
        public static int ll_device_new = 2131165372;
        public static int ll_name_rssi = 2131165373;
        public static int pbSearchBle = 2131165386;
        public static int progressBar = 2131165388;
        public static int readLocal = 2131165392;
        public static int rlCategoryTitle = 2131165396;
        public static int rvAvaliable = 2131165397;
        public static int scan_line_new = 2131165398;
        public static int spinerItem = 2131165419;
        public static int spinnerBtn = 2131165420;
        public static int spinnerLabel = 2131165421;
        public static int tvBuildTime = 2131165451;
        public static int tvCategory = 2131165452;
        public static int tvCategoryName1 = 2131165453;
        public static int tvCategoryName2 = 2131165454;
        public static int tvCategoryName3 = 2131165455;
        public static int tvCategoryName4 = 2131165456;
        public static int tvCategoryName5 = 2131165457;
        public static int tvData = 2131165458;
        public static int tvDataInfo = 2131165459;
        public static int tvDlProgress = 2131165460;
        public static int tvDlStatus = 2131165461;
        public static int tvFileName = 2131165462;
        public static int tvFirmareState = 2131165463;
        public static int tvGrandMenu = 2131165464;
        public static int tvKey = 2131165465;
        public static int tvMenu = 2131165466;
        public static int tvSearchStatus = 2131165467;
        public static int tvStep = 2131165468;
        public static int tvTitle = 2131165469;
        public static int tvTopCategoryTitle = 2131165470;
        public static int tvUnit = 2131165471;
        public static int tvUpdateFinish = 2131165472;
        public static int tvUpdateProgress = 2131165473;
        public static int tvUpdateStatus = 2131165474;
        public static int tvVersion = 2131165475;
        public static int tv_ble_address = 2131165476;
        public static int tv_ble_available_new = 2131165477;
        public static int tv_content = 2131165478;
        public static int tv_device_name = 2131165479;
        public static int tv_message = 2131165480;
        public static int tv_name = 2131165481;
        public static int updateProgress = 2131165484;
        public static int updateProgress2 = 2131165485;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_ble = 2131296284;
        public static int activity_ble_settings = 2131296285;
        public static int activity_function_settings = 2131296286;
        public static int activity_main = 2131296287;
        public static int activity_real = 2131296288;
        public static int activity_real_data = 2131296289;
        public static int activity_upgrade = 2131296290;
        public static int activity_work = 2131296291;
        public static int global_custom_alert_dialog = 2131296293;
        public static int global_custom_edit_dialog = 2131296294;
        public static int global_custom_wait_progress_dialog = 2131296295;
        public static int item_ble_device = 2131296296;
        public static int item_function_layout = 2131296297;
        public static int item_param_layout = 2131296298;
        public static int item_real_layout = 2131296299;
        public static int item_real_layout2 = 2131296300;
        public static int spiner_item_layout = 2131296310;
        public static int spiner_window_layout = 2131296311;
        public static int view_cust_toast = 2131296313;
        public static int view_download_progress = 2131296314;
        public static int view_update_progress = 2131296315;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131427367;
        public static int btn_connect = 2131427368;
        public static int btn_disconnect = 2131427369;
        public static int btn_search_device = 2131427370;
        public static int btn_search_stop = 2131427371;
        public static int btn_verify = 2131427372;
        public static int et_hint_password = 2131427373;
        public static int str_bluetooth = 2131427376;
        public static int str_btn_cancel = 2131427377;
        public static int str_btn_ok = 2131427378;
        public static int str_connect_fail = 2131427379;
        public static int str_connect_success = 2131427380;
        public static int str_device_verify_not = 2131427381;
        public static int str_device_verify_suc = 2131427382;
        public static int str_disconnect = 2131427383;
        public static int str_double_click_finish = 2131427384;
        public static int str_download_fail = 2131427385;
        public static int str_download_succ = 2131427386;
        public static int str_downloading = 2131427387;
        public static int str_enter_bootloader = 2131427388;
        public static int str_enter_bootloader_timeout = 2131427389;
        public static int str_firmware_load_finish = 2131427390;
        public static int str_func_bluetooth = 2131427391;
        public static int str_func_data = 2131427392;
        public static int str_func_firmware = 2131427393;
        public static int str_func_settings = 2131427394;
        public static int str_get_real_data_timeout = 2131427395;
        public static int str_get_real_timeout = 2131427396;
        public static int str_loading_text = 2131427397;
        public static int str_mcu_start_fail = 2131427398;
        public static int str_modify_param_succ = 2131427399;
        public static int str_modify_param_timeout = 2131427400;
        public static int str_pls_enter_psw = 2131427401;
        public static int str_pls_loading_firmare = 2131427402;
        public static int str_psw_modify_fail = 2131427403;
        public static int str_psw_modify_succ = 2131427404;
        public static int str_read_upgrade_file_err = 2131427405;
        public static int str_ret_param_category_error = 2131427406;
        public static int str_ret_param_category_timeout = 2131427407;
        public static int str_ret_param_endd = 2131427408;
        public static int str_ret_param_error = 2131427409;
        public static int str_ret_param_timeout = 2131427410;
        public static int str_search_complete = 2131427411;
        public static int str_unknown_device = 2131427412;
        public static int str_update_fail = 2131427413;
        public static int str_upgrade_fail = 2131427414;
        public static int str_upgrade_ing = 2131427415;
        public static int str_upgrade_success = 2131427416;
        public static int str_wait_for_update = 2131427417;
        public static int title_avaliable = 2131427418;
        public static int title_paired = 2131427419;
        public static int title_verification = 2131427420;
        public static int title_voice_control = 2131427421;
        public static int tv_filter = 2131427422;
    }

    public static final class style {
        private style() {
        }

        public static int Actionbar_Icon_style = 2131492864;
        public static int AppTheme = 2131492870;
        public static int CustomBaseDialog = 2131493026;
        public static int CustomDialog = 2131493027;
        public static int HomeActivity_Theme = 2131493028;
        public static int HorizontalProgress = 2131493029;
        public static int SearchEditTextStyle = 2131493057;
        public static int checkbox_left_right_style = 2131493217;
        public static int line_view_style = 2131493218;
    }
}
