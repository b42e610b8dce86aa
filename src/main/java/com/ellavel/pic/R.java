package com.ellavel.pic;

public final class R {

    public static final class anim {
        public static final int init_in = 2130968577;
        public static final int init_out = 2130968578;
    }

    public static final class array {
        public static final int app_sql_delete = 2131296259;
        public static final int appconfig_sql = 2131296257;
        public static final int appconfig_sql_upgrade = 2131296258;
        public static final int article_list_name = 2131296260;
        public static final int article_wb_list_name_sa = 2131296261;
        public static final int second_names = 2131296256;
    }

    public static final class bool {
        public static final int article_hastitle = 2131099650;
        public static final int hashome = 2131099649;
        public static final int offline = 2131099648;
        public static final int time_tip = 2131099651;
        public static final int wb_notnull = 2131099652;
    }

    public static final class color {
        public static final int black = 2131492865;
        public static final int d_two = 2131492866;
        public static final int red = 2131492864;
        public static final int wb_black = 2131492869;
        public static final int wb_red = 2131492868;
        public static final int white = 2131492867;
    }

    public static final class dimen {
        public static final int image_detail_pager_margin = 2131034115;
        public static final int image_home_size = 2131034112;
        public static final int image_thumbnail_size = 2131034113;
        public static final int image_thumbnail_spacing = 2131034114;
        public static final int padding_large = 2131034118;
        public static final int padding_medium = 2131034117;
        public static final int padding_small = 2131034116;
    }

    public static final class drawable {
        public static final int back_btn = 2130837637;
        public static final int back_btn_h = 2130837639;
        public static final int back_btn_n = 2130837640;
        public static final int banner = 2130837644;
        public static final int d_background = 2130837888;
        public static final int d_selector = 2130837889;
        public static final int draw_exnd_btn_h = 2130837670;
        public static final int draw_exnd_btn_n = 2130837671;
        public static final int draw_fav_btn = 2130837672;
        public static final int draw_fav_btn_h = 2130837673;
        public static final int draw_fav_btn_n = 2130837674;
        public static final int draw_faved_btn = 2130837675;
        public static final int draw_faved_btn_h = 2130837676;
        public static final int draw_faved_btn_n = 2130837677;
        public static final int draw_share_btn = 2130837678;
        public static final int draw_share_btn_h = 2130837679;
        public static final int draw_share_btn_n = 2130837680;
        public static final int ic_action_search = 2130837697;
        public static final int ic_launcher = 2130837698;
        public static final int ic_pulltorefresh_arrow = 2130837699;
        public static final int ic_push = 2130837700;
        public static final int imocha_icon0 = 2130837703;
        public static final int imocha_icon1 = 2130837704;
        public static final int imocha_icon2 = 2130837705;
        public static final int imocha_icon3 = 2130837706;
        public static final int imocha_icon4 = 2130837707;
        public static final int imocha_icon5 = 2130837708;
        public static final int imocha_icon6 = 2130837709;
        public static final int imocha_icon7 = 2130837710;
        public static final int listhead_title_bg = 2130837722;
        public static final int plus = 2130837785;
        public static final int s_selector = 2130837890;
        public static final int send_btn = 2130837813;
        public static final int send_h = 2130837814;
        public static final int send_n = 2130837815;
        public static final int wb_comment_btn = 2130837867;
        public static final int wb_comment_h = 2130837868;
        public static final int wb_comment_n = 2130837869;
        public static final int wb_forward_bg = 2130837872;
        public static final int wb_forwarding_btn = 2130837874;
        public static final int wb_forwarding_h = 2130837875;
        public static final int wb_forwarding_n = 2130837876;
        public static final int wb_huifu_icon = 2130837877;
        public static final int wb_load_btn = 2130837879;
        public static final int wb_load_h = 2130837880;
        public static final int wb_load_n = 2130837881;
        public static final int wb_no_pc = 2130837882;
        public static final int wb_zhuanfa_icon = 2130837885;
    }

    public static final class id {
        public static final int ProgressBar = 2131427624;
        public static final int adfiexdview = 2131427531;
        public static final int articl_big_image = 2131427503;
        public static final int article_pb = 2131427502;
        public static final int article_webvew = 2131427508;
        public static final int content = 2131427389;
        public static final int draw_content = 2131427451;
        public static final int draw_exnd_btn = 2131427391;
        public static final int draw_title = 2131427449;
        public static final int footer_pb = 2131427515;
        public static final int footer_text = 2131427516;
        public static final int frameLayout = 2131427411;
        public static final int handler = 2131427390;
        public static final int head_arrowImageView = 2131427519;
        public static final int head_contentLayout = 2131427518;
        public static final int head_icon = 2131427532;
        public static final int head_lastUpdatedTextView = 2131427522;
        public static final int head_progressBar = 2131427520;
        public static final int head_rootLayout = 2131427517;
        public static final int head_tipsTextView = 2131427521;
        public static final int head_title = 2131427529;
        public static final int headerview = 2131427598;
        public static final int ids_close = 2131427328;
        public static final int imageView = 2131427413;
        public static final int image_info = 2131427504;
        public static final int imageview = 2131427523;
        public static final int info = 2131427514;
        public static final int info_date = 2131427495;
        public static final int info_logo = 2131427492;
        public static final int info_name = 2131427493;
        public static final int info_no_pc = 2131427494;
        public static final int list_id_list = 2131427526;
        public static final int listitem_date = 2131427539;
        public static final int listitem_des = 2131427538;
        public static final int listitem_icon = 2131427543;
        public static final int listitem_title = 2131427537;
        public static final int loading = 2131427417;
        public static final int loading_text = 2131427419;
        public static final int mainroot = 2131427385;
        public static final int move_items = 2131427601;
        public static final int myimageview = 2131427644;
        public static final int part_content = 2131427397;
        public static final int pop_title = 2131427524;
        public static final int processbar = 2131427418;
        public static final int progressBar = 2131427412;
        public static final int return_btn = 2131427627;
        public static final int retweeted_myimageview = 2131427639;
        public static final int seccond_allitem = 2131427600;
        public static final int second_content = 2131427599;
        public static final int second_items = 2131427602;
        public static final int second_layout = 2131427387;
        public static final int second_left = 2131427603;
        public static final int second_rigth = 2131427604;
        public static final int second_title = 2131427491;
        public static final int secondscroll = 2131427597;
        public static final int show_img = 2131427623;
        public static final int slidingdrawer = 2131427388;
        public static final int title = 2131427395;
        public static final int title_back = 2131427396;
        public static final int title_comment = 2131427394;
        public static final int title_down_btn = 2131427622;
        public static final int title_fav = 2131427393;
        public static final int title_forwoarding = 2131427496;
        public static final int title_forword = 2131427452;
        public static final int title_share = 2131427392;
        public static final int title_title = 2131427414;
        public static final int titlebar = 2131427407;
        public static final int view_pager = 2131427386;
        public static final int wb_checkbox = 2131427456;
        public static final int wb_comment = 2131427585;
        public static final int wb_comment_time = 2131427584;
        public static final int wb_commenter_name = 2131427583;
        public static final int wb_create_time = 2131427650;
        public static final int wb_img = 2131427646;
        public static final int wb_myimageview = 2131427633;
        public static final int wb_myimageview_img = 2131427634;
        public static final int wb_myimageview_point = 2131427635;
        public static final int wb_no_pc = 2131427649;
        public static final int wb_pinglun_conmment = 2131427453;
        public static final int wb_pinglun_count = 2131427643;
        public static final int wb_pinglun_marktext = 2131427457;
        public static final int wb_pinglun_zishu = 2131427454;
        public static final int wb_retweeted__myimageview_img = 2131427640;
        public static final int wb_source = 2131427641;
        public static final int wb_status = 2131427638;
        public static final int wb_text = 2131427632;
        public static final int wb_user_img = 2131427647;
        public static final int wb_user_name = 2131427648;
        public static final int wb_zf_username = 2131427637;
        public static final int wb_zhuanfa_count = 2131427642;
        public static final int web = 2131427625;
        public static final int webview = 2131427626;
        public static final int wv_retweeted = 2131427636;
        public static final int xlistview_footer_content = 2131427651;
        public static final int xlistview_footer_hint_textview = 2131427653;
        public static final int xlistview_footer_progressbar = 2131427652;
        public static final int xlistview_header_arrow = 2131427655;
        public static final int xlistview_header_content = 2131427654;
        public static final int xlistview_header_hint_textview = 2131427658;
        public static final int xlistview_header_progressbar = 2131427656;
        public static final int xlistview_header_text = 2131427657;
        public static final int xlistview_header_time = 2131427659;
        public static final int zf_username = 2131427645;
    }

    public static final class integer {
        public static final int mleng = 2131361792;
    }

    public static final class layout {
        public static final int activity_main = 2130903071;
        public static final int activity_pic = 2130903074;
        public static final int activity_pinglun = 2130903075;
        public static final int activity_weibo = 2130903085;
        public static final int activity_weibo_info = 2130903086;
        public static final int article_bigimage = 2130903088;
        public static final int article_fragment = 2130903090;
        public static final int draw_detail_fragment = 2130903092;
        public static final int footer = 2130903093;
        public static final int head = 2130903094;
        public static final int image = 2130903095;
        public static final int list_loadmoresinglerlist = 2130903098;
        public static final int list_singlerlist = 2130903100;
        public static final int list_weibo = 2130903101;
        public static final int listhead = 2130903102;
        public static final int listitem_singlerlist = 2130903115;
        public static final int listitem_wb_comments = 2130903116;
        public static final int loading_layout = 2130903119;
        public static final int second_content = 2130903122;
        public static final int second_text = 2130903123;
        public static final int secondscroll = 2130903124;
        public static final int send_loading_layout = 2130903125;
        public static final int showimageview = 2130903130;
        public static final int showwebinfo = 2130903131;
        public static final int wb_info_head = 2130903137;
        public static final int wb_list_header = 2130903138;
        public static final int wb_list_items = 2130903139;
        public static final int xlistview_footer = 2130903140;
        public static final int xlistview_header = 2130903141;
    }

    public static final class string {
        public static final int activity_all_finish = 2131165246;
        public static final int activity_article = 2131165216;
        public static final int activity_article_comment = 2131165221;
        public static final int activity_article_comment_list = 2131165220;
        public static final int activity_article_showwebinfo = 2131165222;
        public static final int activity_home = 2131165214;
        public static final int activity_init = 2131165213;
        public static final int activity_main = 2131165215;
        public static final int activity_share = 2131165217;
        public static final int activity_share_bind = 2131165218;
        public static final int activity_share_setting = 2131165219;
        public static final int activity_st_about = 2131165232;
        public static final int activity_st_fav = 2131165230;
        public static final int activity_st_feedback = 2131165231;
        public static final int activity_st_share_manager = 2131165229;
        public static final int activity_st_text = 2131165228;
        public static final int activity_wangqi = 2131165226;
        public static final int activity_wangqiinfo = 2131165227;
        public static final int activity_wb_comment = 2131165224;
        public static final int activity_wb_info = 2131165223;
        public static final int activity_wb_showiamge = 2131165225;
        public static final int alarm_des = 2131165245;
        public static final int alarm_receiver = 2131165235;
        public static final int app_name = 2131165186;
        public static final int article_url = 2131165237;
        public static final int bind_tuijian = 2131165211;
        public static final int cache_dir = 2131165185;
        public static final int cancel = 2131165205;
        public static final int checkupdate_getnew = 2131165196;
        public static final int checkupdate_hasnew = 2131165195;
        public static final int comment_list_no = 2131165212;
        public static final int data_type_error = 2131165248;
        public static final int done = 2131165204;
        public static final int draw_content_url = 2131165241;
        public static final int draw_list = 2131165240;
        public static final int draw_load_down = 2131165256;
        public static final int draw_load_toast = 2131165255;
        public static final int exit = 2131165197;
        public static final int exit_message = 2131165198;
        public static final int fail_to_weixin_quan = 2131165257;
        public static final int hello_world = 2131165258;
        public static final int home = 2131165238;
        public static final int list_url = 2131165239;
        public static final int loading = 2131165192;
        public static final int loading_n = 2131165194;
        public static final int main = 2131165236;
        public static final int menu_settings = 2131165259;
        public static final int network_error = 2131165199;
        public static final int no_data = 2131165201;
        public static final int no_data_comments = 2131165203;
        public static final int no_data_fav = 2131165202;
        public static final int not_null_tip = 2131165209;
        public static final int pid = 2131165184;
        public static final int pinglun_url = 2131165244;
        public static final int pull_to_refresh_pull_label = 2131165187;
        public static final int pull_to_refresh_refreshing_label = 2131165189;
        public static final int pull_to_refresh_release_label = 2131165188;
        public static final int pull_to_refresh_tap_label = 2131165190;
        public static final int pull_to_refresh_update = 2131165191;
        public static final int push_receiver = 2131165234;
        public static final int push_server = 2131165233;
        public static final int review_url = 2131165242;
        public static final int send_loading = 2131165193;
        public static final int server_error = 2131165200;
        public static final int share_bind_tip = 2131165207;
        public static final int share_success_tip = 2131165208;
        public static final int share_text_tip = 2131165206;
        public static final int suggest_url = 2131165243;
        public static final int title_activity_main = 2131165260;
        public static final int too_long_tip = 2131165210;
        public static final int weibo_nobind = 2131165261;
        public static final int wx_app_id = 2131165247;
        public static final int xlistview_footer_hint_normal = 2131165253;
        public static final int xlistview_footer_hint_ready = 2131165254;
        public static final int xlistview_header_hint_loading = 2131165251;
        public static final int xlistview_header_hint_normal = 2131165249;
        public static final int xlistview_header_hint_ready = 2131165250;
        public static final int xlistview_header_last_time = 2131165252;
    }

    public static final class style {
        public static final int AppTheme = 2131230720;
        public static final int AppTheme_Day = 2131230730;
        public static final int AppTheme_Night = 2131230731;
        public static final int back_btn = 2131230732;
        public static final int button_style = 2131230724;
        public static final int c_dialog = 2131230721;
        public static final int listitem_date = 2131230726;
        public static final int listitem_des = 2131230727;
        public static final int listitem_title = 2131230725;
        public static final int loading_pb = 2131230723;
        public static final int loading_text = 2131230722;
        public static final int second_text_style = 2131230728;
        public static final int setting_title = 2131230729;
    }
}
