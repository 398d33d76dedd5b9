package com.global.carloop;

public final class R
{

    // <attr>:s
    public static final class attr
    {

        public static final int adSize = 0x7f020005;
        public static final int adSizes = 0x7f020006;
        public static final int adUnitId = 0x7f020007;
        public static final int angle = 0x7f020008;
        public static final int auto_start = 0x7f020009;
        public static final int base_alpha = 0x7f02000a;
        public static final int dropoff = 0x7f02000b;
        public static final int duration = 0x7f02000c;
        public static final int fixed_height = 0x7f02000d;
        public static final int fixed_width = 0x7f02000e;
        public static final int font = 0x7f02000f;
        public static final int fontProviderAuthority = 0x7f020010;
        public static final int fontProviderCerts = 0x7f020011;
        public static final int fontProviderFetchStrategy = 0x7f020012;
        public static final int fontProviderFetchTimeout = 0x7f020013;
        public static final int fontProviderPackage = 0x7f020014;
        public static final int fontProviderQuery = 0x7f020015;
        public static final int fontStyle = 0x7f020016;
        public static final int fontWeight = 0x7f020017;
        public static final int intensity = 0x7f020018;
        public static final int layoutManager = 0x7f020019;
        public static final int relative_height = 0x7f02001a;
        public static final int relative_width = 0x7f02001b;
        public static final int repeat_count = 0x7f02001c;
        public static final int repeat_delay = 0x7f02001d;
        public static final int repeat_mode = 0x7f02001e;
        public static final int reverseLayout = 0x7f02001f;
        public static final int shape = 0x7f020020;
        public static final int spanCount = 0x7f020021;
        public static final int stackFromEnd = 0x7f020022;
        public static final int tilt = 0x7f020023;
        public static final int ArcColor = 0x7f020000;
        public static final int ArcLevel = 0x7f020001;
        public static final int TBRippleBackground = 0x7f020002;
        public static final int TBRippleColor = 0x7f020003;
        public static final int TBRippleCornerRadius = 0x7f020004;
    }


    // <bool>:s
    public static final class bool
    {

        public static final int abc_action_bar_embed_tabs = 0x7f030000;
    }


    // <anim>:s
    public static final class anim
    {

        public static final int duapps_ad_offer_wall_indeterminate_rotate = 0x7f010000;
    }


    // <color>:s
    public static final class color
    {

        public static final int ad_trigger_btn_color_default = 0x7f040000;
        public static final int ad_trigger_btn_default_color = 0x7f040001;
        public static final int ad_trigger_btn_text_color_default = 0x7f040002;
        public static final int default_style_color_black = 0x7f040003;
        public static final int default_style_color_blue = 0x7f040004;
        public static final int default_style_color_white = 0x7f040005;
        public static final int du_game_splash_ad_des_color = 0x7f040006;
        public static final int du_game_splash_ad_title_color = 0x7f040007;
        public static final int du_game_splash_logo_text_color = 0x7f040008;
        public static final int du_game_splash_skip_text_color = 0x7f040009;
        public static final int duapps_ad_more_games_item_desc_text_color = 0x7f04000a;
        public static final int duapps_ad_more_games_item_divider_color = 0x7f04000b;
        public static final int duapps_ad_more_games_item_rank_text_color = 0x7f04000c;
        public static final int duapps_ad_more_games_item_title_text_color = 0x7f04000d;
        public static final int duapps_ad_more_games_title_bg = 0x7f04000e;
        public static final int duapps_ad_offer_wall2_bg_color = 0x7f04000f;
        public static final int duapps_ad_offer_wall2_item_btn_text_color = 0x7f040010;
        public static final int duapps_ad_offer_wall2_item_desc_text_color = 0x7f040011;
        public static final int duapps_ad_offer_wall2_item_divider_color = 0x7f040012;
        public static final int duapps_ad_offer_wall2_item_title_text_color = 0x7f040013;
        public static final int duapps_ad_offer_wall2_topic_text_color = 0x7f040014;
        public static final int duapps_ad_offer_wall_bg_color = 0x7f040015;
        public static final int duapps_ad_offer_wall_loading_tip_text_color = 0x7f040016;
        public static final int duapps_ad_toolbox_loading_des_text_color = 0x7f040017;
        public static final int duapps_ad_toolbox_loading_mask_color = 0x7f040018;
        public static final int exit_text_color_white = 0x7f040019;
        public static final int exit_translucent_bg = 0x7f04001a;
        public static final int grid_fullscreen_ad_des_text_color = 0x7f04001b;
        public static final int grid_fullscreen_ad_dl_ripple_bg_color = 0x7f04001c;
        public static final int grid_fullscreen_ad_dl_ripple_color = 0x7f04001d;
        public static final int grid_fullscreen_ad_title_text_color = 0x7f04001e;
        public static final int grid_splash_fullscreen_card_ad_desc_text_color = 0x7f04001f;
        public static final int grid_splash_fullscreen_card_ad_dl_ripple_bg_color = 0x7f040020;
        public static final int grid_splash_fullscreen_card_ad_dl_ripple_color = 0x7f040021;
        public static final int grid_splash_fullscreen_card_ad_dl_text_color = 0x7f040022;
        public static final int grid_splash_fullscreen_card_ad_title_text_color = 0x7f040023;
        public static final int grid_splash_fullscreen_card_bg_color = 0x7f040024;
        public static final int interstitial_ad_card_bg = 0x7f040025;
        public static final int interstitial_ad_desc_text_color = 0x7f040026;
        public static final int interstitial_ad_dl_ripple_bg = 0x7f040027;
        public static final int interstitial_ad_dl_ripple_color = 0x7f040028;
        public static final int interstitial_ad_dl_text_color = 0x7f040029;
        public static final int interstitial_ad_title_text_color = 0x7f04002a;
        public static final int interstitial_content_translucent_bg = 0x7f04002b;
        public static final int interstitial_port_screen_bg = 0x7f04002c;
        public static final int interstitial_text_color_black = 0x7f04002d;
        public static final int interstitial_text_color_grey = 0x7f04002e;
        public static final int interstitial_text_color_white = 0x7f04002f;
        public static final int interstitial_translucent_bg = 0x7f040030;
        public static final int main_interstitial_translucent_bg = 0x7f040031;
        public static final int notification_action_color_filter = 0x7f040032;
        public static final int notification_icon_bg_color = 0x7f040033;
        public static final int notification_material_background_media_default_color = 0x7f040034;
        public static final int popup_ad_card_bg = 0x7f040035;
        public static final int popup_ad_desc_text_color = 0x7f040036;
        public static final int popup_ad_dl_ripple_bg = 0x7f040037;
        public static final int popup_ad_dl_ripple_color = 0x7f040038;
        public static final int popup_ad_dl_text_color = 0x7f040039;
        public static final int popup_ad_title_text_color = 0x7f04003a;
        public static final int primary_text_default_material_dark = 0x7f04003b;
        public static final int ripple_material_light = 0x7f04003c;
        public static final int secondary_text_default_material_dark = 0x7f04003d;
        public static final int secondary_text_default_material_light = 0x7f04003e;
        public static final int transparent_black = 0x7f04003f;
    }


    // <dimen>:s
    public static final class dimen
    {

        public static final int compat_button_inset_horizontal_material = 0x7f050000;
        public static final int compat_button_inset_vertical_material = 0x7f050001;
        public static final int compat_button_padding_horizontal_material = 0x7f050002;
        public static final int compat_button_padding_vertical_material = 0x7f050003;
        public static final int compat_control_corner_material = 0x7f050004;
        public static final int du_game_ad_btn_height = 0x7f050005;
        public static final int du_game_ad_btn_height_port = 0x7f050006;
        public static final int du_game_ad_btn_margin_top = 0x7f050007;
        public static final int du_game_ad_btn_width = 0x7f050008;
        public static final int du_game_ad_btn_width_port = 0x7f050009;
        public static final int du_game_ad_icon_height = 0x7f05000a;
        public static final int du_game_ad_icon_width = 0x7f05000b;
        public static final int du_game_ad_image_height = 0x7f05000c;
        public static final int du_game_ad_image_width = 0x7f05000d;
        public static final int du_game_splash_ad_des_text_size = 0x7f05000e;
        public static final int du_game_splash_ad_title_text_size = 0x7f05000f;
        public static final int du_game_splash_bottom_height = 0x7f050010;
        public static final int du_game_splash_bottom_height_land = 0x7f050011;
        public static final int du_game_splash_logo_margin = 0x7f050012;
        public static final int du_game_splash_logo_text_size = 0x7f050013;
        public static final int duapps_ad_loading_des_text_size = 0x7f050014;
        public static final int duapps_ad_more_games_header_height = 0x7f050015;
        public static final int duapps_ad_more_games_item_body_margin = 0x7f050016;
        public static final int duapps_ad_more_games_item_btn_height = 0x7f050017;
        public static final int duapps_ad_more_games_item_btn_text_size = 0x7f050018;
        public static final int duapps_ad_more_games_item_btn_width = 0x7f050019;
        public static final int duapps_ad_more_games_item_des_text_size = 0x7f05001a;
        public static final int duapps_ad_more_games_item_icon_margin_left = 0x7f05001b;
        public static final int duapps_ad_more_games_item_icon_size = 0x7f05001c;
        public static final int duapps_ad_more_games_item_padding_left = 0x7f05001d;
        public static final int duapps_ad_more_games_item_padding_top = 0x7f05001e;
        public static final int duapps_ad_more_games_item_rank_size = 0x7f05001f;
        public static final int duapps_ad_more_games_item_rank_text_size = 0x7f050020;
        public static final int duapps_ad_more_games_item_title_text_size = 0x7f050021;
        public static final int duapps_ad_more_games_title_size = 0x7f050022;
        public static final int duapps_ad_offer_wall2_header_height = 0x7f050023;
        public static final int duapps_ad_offer_wall2_item_btn_text_size = 0x7f050024;
        public static final int duapps_ad_offer_wall2_item_desc_text_size = 0x7f050025;
        public static final int duapps_ad_offer_wall2_item_title_text_size = 0x7f050026;
        public static final int duapps_ad_offer_wall2_tab_height = 0x7f050027;
        public static final int duapps_ad_offer_wall2_tab_text_size = 0x7f050028;
        public static final int duapps_ad_offer_wall2_title_text_size = 0x7f050029;
        public static final int duapps_ad_offer_wall2_topic_4_item_icon_margin = 0x7f05002a;
        public static final int duapps_ad_offer_wall2_topic_4_item_margin = 0x7f05002b;
        public static final int duapps_ad_offer_wall2_topic_4_item_title_height = 0x7f05002c;
        public static final int duapps_ad_offer_wall2_topic_4_padding = 0x7f05002d;
        public static final int duapps_ad_offer_wall2_topic_6_item_icon_margin = 0x7f05002e;
        public static final int duapps_ad_offer_wall2_topic_6_item_margin = 0x7f05002f;
        public static final int duapps_ad_offer_wall2_topic_6_item_title_height = 0x7f050030;
        public static final int duapps_ad_offer_wall2_topic_6_padding = 0x7f050031;
        public static final int duapps_ad_offer_wall2_topic_banner_height = 0x7f050032;
        public static final int duapps_ad_offer_wall2_topic_banner_img_height = 0x7f050033;
        public static final int duapps_ad_offer_wall2_topic_banner_padding = 0x7f050034;
        public static final int duapps_ad_offer_wall2_topic_list_item_icon_margin = 0x7f050035;
        public static final int duapps_ad_offer_wall2_topic_list_item_icon_size = 0x7f050036;
        public static final int duapps_ad_offer_wall2_topic_list_item_margin = 0x7f050037;
        public static final int duapps_ad_offer_wall2_topic_list_padding = 0x7f050038;
        public static final int duapps_ad_offer_wall2_topic_text_size = 0x7f050039;
        public static final int duapps_ad_offer_wall_item_des_line_spacing_extra = 0x7f05003a;
        public static final int duapps_ad_offer_wall_item_icon_height = 0x7f05003b;
        public static final int duapps_ad_offer_wall_item_icon_width = 0x7f05003c;
        public static final int duapps_ad_offer_wall_loading_height = 0x7f05003d;
        public static final int duapps_ad_offer_wall_loading_pb_size = 0x7f05003e;
        public static final int duapps_ad_offer_wall_loading_tip_margin_bottom = 0x7f05003f;
        public static final int duapps_ad_offer_wall_loading_tip_margin_top = 0x7f050040;
        public static final int duapps_ad_offer_wall_loading_tip_text_size = 0x7f050041;
        public static final int duapps_ad_offer_wall_more_footer_right_margin = 0x7f050042;
        public static final int duapps_ad_offer_wall_more_footer_text_size = 0x7f050043;
        public static final int exit_btn_height = 0x7f050044;
        public static final int exit_btn_width = 0x7f050045;
        public static final int exit_card_magin_boundry = 0x7f050046;
        public static final int exit_card_padding = 0x7f050047;
        public static final int exit_close_size = 0x7f050048;
        public static final int exit_image_height = 0x7f050049;
        public static final int exit_image_width = 0x7f05004a;
        public static final int exit_layout_margin = 0x7f05004b;
        public static final int exit_more_game_btn_width = 0x7f05004c;
        public static final int exit_text_size_btn = 0x7f05004d;
        public static final int exit_title_text_size = 0x7f05004e;
        public static final int facebook_ad_choice_margin_top = 0x7f05004f;
        public static final int fullad_title_margin_leftright = 0x7f050050;
        public static final int fullscreen_ad_desc_margin_top = 0x7f050051;
        public static final int fullscreen_ad_desc_text_size = 0x7f050052;
        public static final int fullscreen_ad_dl_height = 0x7f050053;
        public static final int fullscreen_ad_icon_margin_top = 0x7f050054;
        public static final int fullscreen_ad_icon_size = 0x7f050055;
        public static final int fullscreen_ad_image_height = 0x7f050056;
        public static final int fullscreen_ad_image_margin_left_right = 0x7f050057;
        public static final int fullscreen_ad_image_margin_top = 0x7f050058;
        public static final int fullscreen_ad_title_margin_top = 0x7f050059;
        public static final int fullscreen_ad_title_text_size = 0x7f05005a;
        public static final int fullscreen_outer_ad_facebook_ad_left_logo_margin_left = 0x7f05005b;
        public static final int fullscreen_outer_ad_facebook_ad_left_logo_margin_top = 0x7f05005c;
        public static final int fullscreen_outer_ad_left_logo_margin_left = 0x7f05005d;
        public static final int fullscreen_outer_ad_left_logo_margin_top = 0x7f05005e;
        public static final int grid_fullscreen_ad_desc_margin_left = 0x7f05005f;
        public static final int grid_fullscreen_ad_desc_margin_right = 0x7f050060;
        public static final int grid_fullscreen_ad_desc_margin_top = 0x7f050061;
        public static final int grid_fullscreen_ad_desc_text_size = 0x7f050062;
        public static final int grid_fullscreen_ad_dl_height = 0x7f050063;
        public static final int grid_fullscreen_ad_dl_text_size = 0x7f050064;
        public static final int grid_fullscreen_ad_icon_margin_top = 0x7f050065;
        public static final int grid_fullscreen_ad_icon_size = 0x7f050066;
        public static final int grid_fullscreen_ad_image_height = 0x7f050067;
        public static final int grid_fullscreen_ad_image_margin_left_right = 0x7f050068;
        public static final int grid_fullscreen_ad_image_margin_top = 0x7f050069;
        public static final int grid_fullscreen_ad_title_margin_top = 0x7f05006a;
        public static final int grid_fullscreen_ad_title_text_size = 0x7f05006b;
        public static final int grid_fullscreen_big_outer_ad_left_logo_padding_left = 0x7f05006c;
        public static final int grid_fullscreen_big_outer_ad_left_logo_padding_top = 0x7f05006d;
        public static final int grid_fullscreen_outer_ad_left_logo_margin_left = 0x7f05006e;
        public static final int grid_fullscreen_outer_ad_left_logo_margin_top = 0x7f05006f;
        public static final int grid_splash_big_card_ad_dl_margin_bottom = 0x7f050070;
        public static final int grid_splash_fullscreen_card_ad_desc_margin_left = 0x7f050071;
        public static final int grid_splash_fullscreen_card_ad_desc_margin_right = 0x7f050072;
        public static final int grid_splash_fullscreen_card_ad_desc_margin_top = 0x7f050073;
        public static final int grid_splash_fullscreen_card_ad_desc_text_size = 0x7f050074;
        public static final int grid_splash_fullscreen_card_ad_dl_corner_radius = 0x7f050075;
        public static final int grid_splash_fullscreen_card_ad_dl_height = 0x7f050076;
        public static final int grid_splash_fullscreen_card_ad_dl_margin_left = 0x7f050077;
        public static final int grid_splash_fullscreen_card_ad_dl_margin_right = 0x7f050078;
        public static final int grid_splash_fullscreen_card_ad_dl_text_size = 0x7f050079;
        public static final int grid_splash_fullscreen_card_ad_icon_height = 0x7f05007a;
        public static final int grid_splash_fullscreen_card_ad_icon_width = 0x7f05007b;
        public static final int grid_splash_fullscreen_card_ad_title_margin_left = 0x7f05007c;
        public static final int grid_splash_fullscreen_card_ad_title_margin_right = 0x7f05007d;
        public static final int grid_splash_fullscreen_card_ad_title_margin_top = 0x7f05007e;
        public static final int grid_splash_fullscreen_card_ad_title_text_size = 0x7f05007f;
        public static final int grid_splash_fullscreen_card_padding_bottom = 0x7f050080;
        public static final int grid_splash_fullscreen_card_splash_time_height = 0x7f050081;
        public static final int grid_splash_fullscreen_card_splash_time_layout_height = 0x7f050082;
        public static final int grid_splash_fullscreen_card_splash_time_layout_margin_right = 0x7f050083;
        public static final int grid_splash_fullscreen_card_splash_time_layout_margin_top = 0x7f050084;
        public static final int grid_splash_fullscreen_card_splash_time_layout_padding = 0x7f050085;
        public static final int grid_splash_fullscreen_card_splash_time_layout_width = 0x7f050086;
        public static final int grid_splash_fullscreen_card_splash_time_width = 0x7f050087;
        public static final int interstitial_action_height_big = 0x7f050088;
        public static final int interstitial_action_height_normal = 0x7f050089;
        public static final int interstitial_ad_card_padding_bottom = 0x7f05008a;
        public static final int interstitial_ad_close_margin_right = 0x7f05008b;
        public static final int interstitial_ad_close_margin_top = 0x7f05008c;
        public static final int interstitial_ad_close_padding = 0x7f05008d;
        public static final int interstitial_ad_close_width_height = 0x7f05008e;
        public static final int interstitial_ad_desc_margin_left_right = 0x7f05008f;
        public static final int interstitial_ad_desc_margin_top = 0x7f050090;
        public static final int interstitial_ad_desc_text_size = 0x7f050091;
        public static final int interstitial_ad_dl_height = 0x7f050092;
        public static final int interstitial_ad_dl_margin_left_right = 0x7f050093;
        public static final int interstitial_ad_dl_ripple_corner_radius = 0x7f050094;
        public static final int interstitial_ad_dl_text_size = 0x7f050095;
        public static final int interstitial_ad_icon_width_height = 0x7f050096;
        public static final int interstitial_ad_title_margin_left_right = 0x7f050097;
        public static final int interstitial_ad_title_margin_top = 0x7f050098;
        public static final int interstitial_ad_title_text_size = 0x7f050099;
        public static final int interstitial_close_size = 0x7f05009a;
        public static final int interstitial_land_media_content_height = 0x7f05009b;
        public static final int interstitial_normal_card_x_line_length = 0x7f05009c;
        public static final int interstitial_normal_land_card_btn_margin = 0x7f05009d;
        public static final int interstitial_normal_land_card_btn_max_width = 0x7f05009e;
        public static final int interstitial_normal_land_card_content_height = 0x7f05009f;
        public static final int interstitial_normal_land_card_land_margin = 0x7f0500a0;
        public static final int interstitial_normal_land_card_land_margin_negative = 0x7f0500a1;
        public static final int interstitial_normal_land_card_min_width = 0x7f0500a2;
        public static final int interstitial_normal_land_card_port_margin = 0x7f0500a3;
        public static final int interstitial_normal_land_card_x_line_margin_top = 0x7f0500a4;
        public static final int interstitial_normal_land_card_x_margin_top = 0x7f0500a5;
        public static final int interstitial_normal_port_card_content_margin = 0x7f0500a6;
        public static final int interstitial_normal_port_card_icon_size = 0x7f0500a7;
        public static final int interstitial_normal_port_card_margin = 0x7f0500a8;
        public static final int interstitial_normal_port_card_padding = 0x7f0500a9;
        public static final int interstitial_normal_port_card_x_line_margin_end = 0x7f0500aa;
        public static final int interstitial_normal_port_card_x_margin_end = 0x7f0500ab;
        public static final int interstitial_screen_land_btn_max_width = 0x7f0500ac;
        public static final int interstitial_screen_land_btn_padding = 0x7f0500ad;
        public static final int interstitial_screen_land_close_margin = 0x7f0500ae;
        public static final int interstitial_screen_land_content_height = 0x7f0500af;
        public static final int interstitial_screen_land_content_padding = 0x7f0500b0;
        public static final int interstitial_screen_land_icon_margin = 0x7f0500b1;
        public static final int interstitial_screen_land_icon_size = 0x7f0500b2;
        public static final int interstitial_screen_port_close_margin = 0x7f0500b3;
        public static final int interstitial_screen_port_content_height = 0x7f0500b4;
        public static final int interstitial_screen_port_content_margin = 0x7f0500b5;
        public static final int interstitial_screen_port_icon_margin = 0x7f0500b6;
        public static final int interstitial_screen_port_icon_size = 0x7f0500b7;
        public static final int interstitial_screen_port_star_margin = 0x7f0500b8;
        public static final int interstitial_screen_port_star_size = 0x7f0500b9;
        public static final int interstitial_text_size_btn = 0x7f0500ba;
        public static final int interstitial_text_size_desc = 0x7f0500bb;
        public static final int interstitial_text_size_title = 0x7f0500bc;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0500bd;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0500be;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0500bf;
        public static final int main_interstitial_btn_text_size = 0x7f0500c0;
        public static final int main_interstitial_des_text_size = 0x7f0500c1;
        public static final int main_interstitial_icon_size = 0x7f0500c2;
        public static final int main_interstitial_land_btn_height = 0x7f0500c3;
        public static final int main_interstitial_land_btn_width = 0x7f0500c4;
        public static final int main_interstitial_right_width = 0x7f0500c5;
        public static final int main_interstitial_title_text_size = 0x7f0500c6;
        public static final int notification_action_icon_size = 0x7f0500c7;
        public static final int notification_action_text_size = 0x7f0500c8;
        public static final int notification_ad_card_margin_left = 0x7f0500c9;
        public static final int notification_ad_card_margin_right = 0x7f0500ca;
        public static final int notification_ad_icon_width = 0x7f0500cb;
        public static final int notification_big_circle_margin = 0x7f0500cc;
        public static final int notification_big_image_height = 0x7f0500cd;
        public static final int notification_card_magin_boundry = 0x7f0500ce;
        public static final int notification_content_margin_start = 0x7f0500cf;
        public static final int notification_large_icon_height = 0x7f0500d0;
        public static final int notification_large_icon_width = 0x7f0500d1;
        public static final int notification_main_column_padding_top = 0x7f0500d2;
        public static final int notification_media_narrow_margin = 0x7f0500d3;
        public static final int notification_right_icon_size = 0x7f0500d4;
        public static final int notification_right_side_padding_top = 0x7f0500d5;
        public static final int notification_small_icon_background_padding = 0x7f0500d6;
        public static final int notification_small_icon_size_as_large = 0x7f0500d7;
        public static final int notification_subtext_size = 0x7f0500d8;
        public static final int notification_top_pad = 0x7f0500d9;
        public static final int notification_top_pad_large_text = 0x7f0500da;
        public static final int outer_ad_facebook_ad_left_logo_margin_left = 0x7f0500db;
        public static final int outer_grid_fullscreen_video_controller_video_seekbar_padding_bottom = 0x7f0500dc;
        public static final int outer_grid_video_controller_play_or_pause_padding_left = 0x7f0500dd;
        public static final int outer_grid_video_controller_play_or_pause_padding_right = 0x7f0500de;
        public static final int outer_grid_video_controller_video_mute_padding_left = 0x7f0500df;
        public static final int outer_grid_video_controller_video_mute_padding_right = 0x7f0500e0;
        public static final int popup_ad_card_padding_bottom = 0x7f0500e1;
        public static final int popup_ad_close_margin_right = 0x7f0500e2;
        public static final int popup_ad_close_margin_top = 0x7f0500e3;
        public static final int popup_ad_close_padding = 0x7f0500e4;
        public static final int popup_ad_close_width_height = 0x7f0500e5;
        public static final int popup_ad_desc_margin_left_right = 0x7f0500e6;
        public static final int popup_ad_desc_margin_top = 0x7f0500e7;
        public static final int popup_ad_desc_text_size = 0x7f0500e8;
        public static final int popup_ad_dl_height = 0x7f0500e9;
        public static final int popup_ad_dl_margin_left_right = 0x7f0500ea;
        public static final int popup_ad_dl_ripple_corner_radius = 0x7f0500eb;
        public static final int popup_ad_dl_text_size = 0x7f0500ec;
        public static final int popup_ad_icon_width_height = 0x7f0500ed;
        public static final int popup_ad_title_margin_left_right = 0x7f0500ee;
        public static final int popup_ad_title_margin_top = 0x7f0500ef;
        public static final int popup_ad_title_text_size = 0x7f0500f0;
        public static final int splash_ad_close_margin_right = 0x7f0500f1;
        public static final int splash_ad_close_margin_top = 0x7f0500f2;
        public static final int trigger_ad_fb_label_margin_left = 0x7f0500f3;
        public static final int trigger_ad_fb_label_margin_top = 0x7f0500f4;
        public static final int trigger_btn_radius_default = 0x7f0500f5;
        public static final int trigger_loading_area_width = 0x7f0500f6;
        public static final int trigger_loading_card_margin = 0x7f0500f7;
        public static final int v_action_height_normal = 0x7f0500f8;
        public static final int v_close_size = 0x7f0500f9;
        public static final int v_screen_land_btn_max_width = 0x7f0500fa;
        public static final int v_screen_land_btn_padding = 0x7f0500fb;
        public static final int v_screen_land_close_margin = 0x7f0500fc;
        public static final int v_screen_land_content_height = 0x7f0500fd;
        public static final int v_screen_land_content_padding = 0x7f0500fe;
        public static final int v_screen_land_icon_margin = 0x7f0500ff;
        public static final int v_screen_land_icon_size = 0x7f050100;
        public static final int v_screen_port_content_height = 0x7f050101;
        public static final int v_screen_port_icon_margin = 0x7f050102;
        public static final int v_screen_port_icon_size = 0x7f050103;
        public static final int v_text_size_btn = 0x7f050104;
        public static final int v_text_size_desc = 0x7f050105;
        public static final int v_text_size_title = 0x7f050106;
        public static final int yahoo_search_buzz_icon_size = 0x7f050107;
    }


    // <drawable>:s
    public static final class drawable
    {

        public static final int ad = 0x7f060000;
        public static final int ad_exit_card_bg = 0x7f060001;
        public static final int ad_exit_card_install_drawable = 0x7f060002;
        public static final int ad_exit_card_quit_drawable = 0x7f060003;
        public static final int ad_fullscreen_card_dl_bg = 0x7f060004;
        public static final int ad_icon_bg = 0x7f060005;
        public static final int ad_image_bg = 0x7f060006;
        public static final int ad_label = 0x7f060007;
        public static final int ad_notification_big_image_dl_bg = 0x7f060008;
        public static final int ad_notification_card_dl_bg = 0x7f060009;
        public static final int ad_notify_small = 0x7f06000a;
        public static final int ad_splash_card_dl_bg = 0x7f06000b;
        public static final int ad_splash_time_1 = 0x7f06000c;
        public static final int ad_splash_time_2 = 0x7f06000d;
        public static final int ad_splash_time_3 = 0x7f06000e;
        public static final int ad_splash_time_4 = 0x7f06000f;
        public static final int ad_splash_time_5 = 0x7f060010;
        public static final int ad_splash_time_drawable = 0x7f060011;
        public static final int ad_splash_time_ll_drawable = 0x7f060012;
        public static final int ad_trigger_card_bg = 0x7f060013;
        public static final int ad_trigger_card_install_drawable = 0x7f060014;
        public static final int ad_trigger_label = 0x7f060015;
        public static final int ad_trigger_refresh = 0x7f060016;
        public static final int ad_trigger_refresh_press = 0x7f060017;
        public static final int apprater_button = 0x7f060018;
        public static final int apprater_close = 0x7f060019;
        public static final int apprater_ratingstars = 0x7f06001a;
        public static final int apprater_shape_corner = 0x7f06001b;
        public static final int apprater_star_empty = 0x7f06001c;
        public static final int apprater_star_full = 0x7f06001d;
        public static final int banner_ad_btn_bg = 0x7f06001e;
        public static final int banner_ad_close = 0x7f06001f;
        public static final int banner_list_ad_point_unit = 0x7f060020;
        public static final int banner_list_close_normal = 0x7f060021;
        public static final int banner_list_close_pressed = 0x7f060022;
        public static final int banner_list_item_ad_mark = 0x7f060023;
        public static final int close_dark = 0x7f060024;
        public static final int close_light = 0x7f060025;
        public static final int defualt_icon_fullscreen = 0x7f060026;
        public static final int defualt_notification_big_image = 0x7f060027;
        public static final int defualt_notification_icon = 0x7f060028;
        public static final int du_game_ad_btn_bg = 0x7f060029;
        public static final int du_game_splash_skip_bg_normal = 0x7f06002a;
        public static final int du_game_splash_skip_bg_press = 0x7f06002b;
        public static final int du_game_splash_skip_bg_selector = 0x7f06002c;
        public static final int duapps_ad_offer_wall_back_dark = 0x7f06002d;
        public static final int duapps_ad_offer_wall_back_light = 0x7f06002e;
        public static final int duapps_ad_offer_wall_banner_indicator_bg_normal = 0x7f06002f;
        public static final int duapps_ad_offer_wall_banner_indicator_bg_selected = 0x7f060030;
        public static final int duapps_ad_offer_wall_indeterminate_loading = 0x7f060031;
        public static final int duapps_ad_offer_wall_indeterminate_loading_footer = 0x7f060032;
        public static final int duapps_ad_offer_wall_item_ad_righ_badge = 0x7f060033;
        public static final int duapps_ad_offer_wall_item_bg = 0x7f060034;
        public static final int duapps_ad_offer_wall_loading_retry = 0x7f060035;
        public static final int exit_ad_btn_bg = 0x7f060036;
        public static final int exit_ad_btn_more_games_bg = 0x7f060037;
        public static final int exit_ad_close_selector = 0x7f060038;
        public static final int exit_close_n = 0x7f060039;
        public static final int exit_close_p = 0x7f06003a;
        public static final int grid_big_splash_card_dl_bg = 0x7f06003b;
        public static final int ic_launcher = 0x7f06003c;
        public static final int icon_logo_dugame = 0x7f06003d;
        public static final int interstitial_ad_callaction_bg = 0x7f06003e;
        public static final int interstitial_ad_callaction_normal_bg = 0x7f06003f;
        public static final int interstitial_ad_callaction_pressed_bg = 0x7f060040;
        public static final int interstitial_ad_callaction_rect_bg = 0x7f060041;
        public static final int interstitial_ad_callaction_rect_normal_bg = 0x7f060042;
        public static final int interstitial_ad_callaction_rect_pressed_bg = 0x7f060043;
        public static final int interstitial_ad_container_bg = 0x7f060044;
        public static final int interstitial_ad_icon_bg = 0x7f060045;
        public static final int interstitial_ad_image_bg = 0x7f060046;
        public static final int item_bg_normal = 0x7f060047;
        public static final int item_bg_pressed = 0x7f060048;
        public static final int main_intersitital_image_border_bg = 0x7f060049;
        public static final int main_interstitial_btn_bg = 0x7f06004a;
        public static final int more_games_back = 0x7f06004b;
        public static final int more_games_btn = 0x7f06004c;
        public static final int more_games_rank_top_one = 0x7f06004d;
        public static final int more_games_rank_top_three = 0x7f06004e;
        public static final int more_games_rank_top_two = 0x7f06004f;
        public static final int notification_action_background = 0x7f060050;
        public static final int notification_bg = 0x7f060051;
        public static final int notification_bg_low = 0x7f060052;
        public static final int notification_bg_low_normal = 0x7f060053;
        public static final int notification_bg_low_pressed = 0x7f060054;
        public static final int notification_bg_normal = 0x7f060055;
        public static final int notification_bg_normal_pressed = 0x7f060056;
        public static final int notification_card_image_default_bg = 0x7f060057;
        public static final int notification_icon_background = 0x7f060058;
        public static final int notification_template_icon_bg = 0x7f060059;
        public static final int notification_template_icon_low_bg = 0x7f06005a;
        public static final int notification_tile_bg = 0x7f06005b;
        public static final int notify_panel_notification_icon_bg = 0x7f06005c;
        public static final int outer_ad_close = 0x7f06005d;
        public static final int outer_ad_label_rect = 0x7f06005e;
        public static final int outer_grid_ad_label = 0x7f06005f;
        public static final int outer_grid_bigimage_default = 0x7f060060;
        public static final int outer_grid_close = 0x7f060061;
        public static final int outer_grid_selector_video_mute = 0x7f060062;
        public static final int outer_grid_selector_video_play = 0x7f060063;
        public static final int outer_grid_video_mute = 0x7f060064;
        public static final int outer_grid_video_mute_enable = 0x7f060065;
        public static final int outer_grid_video_pause = 0x7f060066;
        public static final int outer_grid_video_play = 0x7f060067;
        public static final int outer_seek_bar_video_play_style = 0x7f060068;
        public static final int outer_seekbar_video_fast_search_nomal = 0x7f060069;
        public static final int outer_video_cover = 0x7f06006a;
        public static final int red_point = 0x7f06006b;
        public static final int replay = 0x7f06006c;
        public static final int shadow = 0x7f06006d;
        public static final int star_empty = 0x7f06006e;
        public static final int star_full = 0x7f06006f;
        public static final int star_half = 0x7f060070;
        public static final int toast_bg = 0x7f060071;
        public static final int toolbox_dots = 0x7f060072;
        public static final int toolbox_dots_1 = 0x7f060073;
        public static final int toolbox_dots_10 = 0x7f060074;
        public static final int toolbox_dots_2 = 0x7f060075;
        public static final int toolbox_dots_3 = 0x7f060076;
        public static final int toolbox_dots_4 = 0x7f060077;
        public static final int toolbox_dots_5 = 0x7f060078;
        public static final int toolbox_dots_6 = 0x7f060079;
        public static final int toolbox_dots_7 = 0x7f06007a;
        public static final int toolbox_dots_8 = 0x7f06007b;
        public static final int toolbox_dots_9 = 0x7f06007c;
        public static final int trigger_bg = 0x7f06007d;
        public static final int trigger_cloud = 0x7f06007e;
        public static final int trigger_refresh_btn_drawable = 0x7f06007f;
        public static final int trigger_robot = 0x7f060080;
        public static final int v_bg = 0x7f060081;
        public static final int v_normal_bg = 0x7f060082;
        public static final int v_pressed_bg = 0x7f060083;
        public static final int vol_close = 0x7f060084;
        public static final int vol_open = 0x7f060085;
    }


    // <mipmap>:s
    public static final class mipmap
    {

        public static final int app_icon = 0x7f0a0000;
        public static final int app_icon_round = 0x7f0a0001;
    }


    // <integer>:s
    public static final class integer
    {

        public static final int cancel_button_image_alpha = 0x7f080000;
        public static final int google_play_services_version = 0x7f080001;
        public static final int status_bar_notification_info_maxnum = 0x7f080002;
    }


    // <layout>:s
    public static final class layout
    {

        public static final int activity_game_splash = 0x7f090000;
        public static final int ad_exit_activity = 0x7f090001;
        public static final int ad_exit_card_layout = 0x7f090002;
        public static final int ad_fullscreen_card_layout = 0x7f090003;
        public static final int ad_interstitial_card_layout = 0x7f090004;
        public static final int ad_notification = 0x7f090005;
        public static final int ad_notification_activity = 0x7f090006;
        public static final int ad_notification_big_image = 0x7f090007;
        public static final int ad_notification_card_layout = 0x7f090008;
        public static final int ad_notification_image = 0x7f090009;
        public static final int ad_popup_card_layout = 0x7f09000a;
        public static final int ad_splash_fullscreen_card_layout = 0x7f09000b;
        public static final int ad_trigger_activity = 0x7f09000c;
        public static final int ad_trigger_ad_card_layout = 0x7f09000d;
        public static final int admob_content_interstitial_screen = 0x7f09000e;
        public static final int admob_install_interstitial_screen = 0x7f09000f;
        public static final int apprater_dailog = 0x7f090010;
        public static final int duapps_ad_more_games = 0x7f090011;
        public static final int duapps_ad_more_games_list_item = 0x7f090012;
        public static final int duapps_ad_offer_wall_apps_layout = 0x7f090013;
        public static final int duapps_ad_offer_wall_load_more_footer = 0x7f090014;
        public static final int exit_scene_ad = 0x7f090015;
        public static final int grid_big_fullscreen_card_layout = 0x7f090016;
        public static final int grid_big_splash_card_layout = 0x7f090017;
        public static final int grid_fullscreen_card_layout = 0x7f090018;
        public static final int grid_splash_card_layout = 0x7f090019;
        public static final int interstitial_normal = 0x7f09001a;
        public static final int interstitial_screen = 0x7f09001b;
        public static final int layout_splash_ad_body = 0x7f09001c;
        public static final int layout_splash_admob_content_ad_body = 0x7f09001d;
        public static final int layout_splash_admob_install_ad_body = 0x7f09001e;
        public static final int main_scene_interstitial = 0x7f09001f;
        public static final int notification_action = 0x7f090020;
        public static final int notification_action_tombstone = 0x7f090021;
        public static final int notification_media_action = 0x7f090022;
        public static final int notification_media_cancel_action = 0x7f090023;
        public static final int notification_template_big_media = 0x7f090024;
        public static final int notification_template_big_media_custom = 0x7f090025;
        public static final int notification_template_big_media_narrow = 0x7f090026;
        public static final int notification_template_big_media_narrow_custom = 0x7f090027;
        public static final int notification_template_custom_big = 0x7f090028;
        public static final int notification_template_icon_group = 0x7f090029;
        public static final int notification_template_lines_media = 0x7f09002a;
        public static final int notification_template_media = 0x7f09002b;
        public static final int notification_template_media_custom = 0x7f09002c;
        public static final int notification_template_part_chronometer = 0x7f09002d;
        public static final int notification_template_part_time = 0x7f09002e;
        public static final int outer_grid_big_video_controller = 0x7f09002f;
        public static final int outer_grid_gif_controller = 0x7f090030;
        public static final int outer_grid_video_controller = 0x7f090031;
        public static final int reward_cta_bottom_land = 0x7f090032;
        public static final int reward_cta_bottom_port = 0x7f090033;
        public static final int third_interstitial_main_layout = 0x7f090034;
        public static final int toast_layout = 0x7f090035;
        public static final int toolbox_loadingdialog = 0x7f090036;
        public static final int v_full = 0x7f090037;
        public static final int v_land = 0x7f090038;
        public static final int v_port = 0x7f090039;
        public static final int video_full_screen = 0x7f09003a;
    }


    // <id>:s
    public static final class id
    {

        public static final int action0 = 0x7f070000;
        public static final int action_container = 0x7f070001;
        public static final int action_divider = 0x7f070002;
        public static final int action_image = 0x7f070003;
        public static final int action_text = 0x7f070004;
        public static final int actions = 0x7f070005;
        public static final int ad_close = 0x7f070006;
        public static final int ad_container = 0x7f070007;
        public static final int ad_corner_image = 0x7f070008;
        public static final int ad_desc = 0x7f070009;
        public static final int ad_dl = 0x7f07000a;
        public static final int ad_icon = 0x7f07000b;
        public static final int ad_image = 0x7f07000c;
        public static final int ad_image_shadow = 0x7f07000d;
        public static final int ad_label_rect = 0x7f07000e;
        public static final int ad_label_triangle = 0x7f07000f;
        public static final int ad_refresh = 0x7f070010;
        public static final int ad_time = 0x7f070011;
        public static final int ad_title = 0x7f070012;
        public static final int ad_trigger_fb_label = 0x7f070013;
        public static final int ad_trigger_label = 0x7f070014;
        public static final int app_info = 0x7f070015;
        public static final int async = 0x7f070016;
        public static final int blocking = 0x7f070017;
        public static final int blur_bg = 0x7f070018;
        public static final int btn = 0x7f070019;
        public static final int btn_call_to_action = 0x7f07001a;
        public static final int button = 0x7f07001b;
        public static final int cancel = 0x7f07001c;
        public static final int cancel_action = 0x7f07001d;
        public static final int chronometer = 0x7f07001e;
        public static final int close = 0x7f07001f;
        public static final int container = 0x7f070020;
        public static final int content_container = 0x7f070021;
        public static final int content_layout = 0x7f070022;
        public static final int cw_0 = 0x7f070023;
        public static final int cw_180 = 0x7f070024;
        public static final int cw_270 = 0x7f070025;
        public static final int cw_90 = 0x7f070026;
        public static final int desc = 0x7f070027;
        public static final int du_media_view = 0x7f070028;
        public static final int duapps_ad_more_games_lv = 0x7f070029;
        public static final int duapps_ad_offer_wall_header_back_iv = 0x7f07002a;
        public static final int duapps_ad_offer_wall_header_container = 0x7f07002b;
        public static final int duapps_ad_offer_wall_header_title_tv = 0x7f07002c;
        public static final int duapps_ad_offer_wall_loading = 0x7f07002d;
        public static final int duapps_ad_offer_wall_loading_iv = 0x7f07002e;
        public static final int duapps_ad_offer_wall_loading_tip_tv = 0x7f07002f;
        public static final int duapps_ad_offer_wall_lv = 0x7f070030;
        public static final int duapps_ad_offer_wall_more_footer_pb = 0x7f070031;
        public static final int duapps_ad_offer_wall_more_footer_tip = 0x7f070032;
        public static final int encourage_button = 0x7f070033;
        public static final int end_padder = 0x7f070034;
        public static final int exit = 0x7f070035;
        public static final int exit_close = 0x7f070036;
        public static final int fl_media_layout = 0x7f070037;
        public static final int forever = 0x7f070038;
        public static final int fragment = 0x7f070039;
        public static final int gif = 0x7f07003a;
        public static final int gif_cover = 0x7f07003b;
        public static final int gif_view = 0x7f07003c;
        public static final int icon = 0x7f07003d;
        public static final int icon_group = 0x7f07003e;
        public static final int image = 0x7f07003f;
        public static final int info = 0x7f070040;
        public static final int italic = 0x7f070041;
        public static final int item_touch_helper_previous_elevation = 0x7f070042;
        public static final int iv_ad_logo = 0x7f070043;
        public static final int iv_icon = 0x7f070044;
        public static final int iv_rank = 0x7f070045;
        public static final int line1 = 0x7f070046;
        public static final int line3 = 0x7f070047;
        public static final int linear = 0x7f070048;
        public static final int ll_bottom_logo = 0x7f070049;
        public static final int main_image = 0x7f07004a;
        public static final int media_actions = 0x7f07004b;
        public static final int media_layout = 0x7f07004c;
        public static final int media_view = 0x7f07004d;
        public static final int more_games = 0x7f07004e;
        public static final int normal = 0x7f07004f;
        public static final int notification_background = 0x7f070050;
        public static final int notification_main_column = 0x7f070051;
        public static final int notification_main_column_container = 0x7f070052;
        public static final int outer_ad_facebook_left_logo = 0x7f070053;
        public static final int outer_ad_left_logo = 0x7f070054;
        public static final int play_or_pause = 0x7f070055;
        public static final int radial = 0x7f070056;
        public static final int rank_layout = 0x7f070057;
        public static final int ratingBar = 0x7f070058;
        public static final int replay = 0x7f070059;
        public static final int restart = 0x7f07005a;
        public static final int reverse = 0x7f07005b;
        public static final int right_icon = 0x7f07005c;
        public static final int right_side = 0x7f07005d;
        public static final int rl_btn_line = 0x7f07005e;
        public static final int root = 0x7f07005f;
        public static final int root_container = 0x7f070060;
        public static final int skip_view = 0x7f070061;
        public static final int splash_ad_body = 0x7f070062;
        public static final int splash_ad_facebook_left_logo = 0x7f070063;
        public static final int splash_ad_left_logo = 0x7f070064;
        public static final int star1 = 0x7f070065;
        public static final int star2 = 0x7f070066;
        public static final int star3 = 0x7f070067;
        public static final int star4 = 0x7f070068;
        public static final int star5 = 0x7f070069;
        public static final int star_layout = 0x7f07006a;
        public static final int status_bar_latest_event_content = 0x7f07006b;
        public static final int text = 0x7f07006c;
        public static final int text2 = 0x7f07006d;
        public static final int textview1 = 0x7f07006e;
        public static final int textview2 = 0x7f07006f;
        public static final int time = 0x7f070070;
        public static final int title = 0x7f070071;
        public static final int toast_message = 0x7f070072;
        public static final int toolbox_loading_des = 0x7f070073;
        public static final int toolbox_loading_dots = 0x7f070074;
        public static final int trigger_close = 0x7f070075;
        public static final int trigger_cloud1 = 0x7f070076;
        public static final int trigger_cloud2 = 0x7f070077;
        public static final int trigger_loading_area = 0x7f070078;
        public static final int trigger_retry_btn = 0x7f070079;
        public static final int trigger_robot = 0x7f07007a;
        public static final int trigger_robot_area = 0x7f07007b;
        public static final int tv_des = 0x7f07007c;
        public static final int tv_install = 0x7f07007d;
        public static final int tv_rank = 0x7f07007e;
        public static final int tv_skip = 0x7f07007f;
        public static final int tv_title = 0x7f070080;
        public static final int video_container = 0x7f070081;
        public static final int video_cover = 0x7f070082;
        public static final int video_mute = 0x7f070083;
        public static final int video_seekBar = 0x7f070084;
        public static final int video_view = 0x7f070085;
        public static final int x_line = 0x7f070086;
    }


    // <string>:s
    public static final class string
    {

        public static final int app_name = 0x7f0b0000;
        public static final int apprater_button_text = 0x7f0b0001;
        public static final int apprater_rate_us = 0x7f0b0002;
        public static final int apprater_textview1_after = 0x7f0b0003;
        public static final int apprater_textview1_before = 0x7f0b0004;
        public static final int apprater_textview2 = 0x7f0b0005;
        public static final int common_google_play_services_unknown_issue = 0x7f0b0006;
        public static final int du_game = 0x7f0b0007;
        public static final int du_game_splash_skip = 0x7f0b0008;
        public static final int duappd_ad_item_action_btn = 0x7f0b0009;
        public static final int duapps_ad_loading_switch_google_play_des = 0x7f0b000a;
        public static final int duapps_ad_more_games_title = 0x7f0b000b;
        public static final int duapps_ad_more_gamse_btn_text = 0x7f0b000c;
        public static final int duapps_ad_no_apps_refresh_button_text = 0x7f0b000d;
        public static final int duapps_ad_no_browser_play = 0x7f0b000e;
        public static final int duapps_ad_offer_wall_fail = 0x7f0b000f;
        public static final int duapps_ad_offer_wall_footer_end = 0x7f0b0010;
        public static final int duapps_ad_offer_wall_footer_loading = 0x7f0b0011;
        public static final int duapps_ad_offer_wall_loading = 0x7f0b0012;
        public static final int duapps_ad_offer_wall_pull_refresh = 0x7f0b0013;
        public static final int duapps_ad_offer_wall_retry = 0x7f0b0014;
        public static final int duapps_ad_offer_wall_tab_apps = 0x7f0b0015;
        public static final int duapps_ad_offer_wall_tab_games = 0x7f0b0016;
        public static final int duapps_ad_offer_wall_tab_recommend = 0x7f0b0017;
        public static final int duapps_ad_offer_wall_tab_topic_popular = 0x7f0b0018;
        public static final int duapps_ad_offer_wall_tab_topic_recommendation = 0x7f0b0019;
        public static final int duapps_ad_offer_wall_tab_topic_trending = 0x7f0b001a;
        public static final int duapps_ad_offer_wall_title_v2 = 0x7f0b001b;
        public static final int exit_cancel = 0x7f0b001c;
        public static final int exit_more_games = 0x7f0b001d;
        public static final int exit_title = 0x7f0b001e;
        public static final int exit_yes = 0x7f0b001f;
        public static final int status_bar_notification_info_overflow = 0x7f0b0020;
        public static final int trigger_btn_failed_text = 0x7f0b0021;
        public static final int trigger_btn_loading_text = 0x7f0b0022;
    }


    // <style>:s
    public static final class style
    {

        public static final int AppThemeNoTitle = 0x7f0c0000;
        public static final int BaseUnityTheme = 0x7f0c0001;
        public static final int Dialog = 0x7f0c0002;
        public static final int Dialog_Fullscreen = 0x7f0c0003;
        public static final int Loading_Dialog_Fullscreen = 0x7f0c0004;
        public static final int TextAppearance_Compat_Notification = 0x7f0c0005;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0006;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c0007;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0008;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c0009;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0c000a;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c000b;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c000c;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c000d;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c000e;
        public static final int Theme_IAPTheme = 0x7f0c000f;
        public static final int UnityThemeSelector = 0x7f0c0010;
        public static final int UnityThemeSelector_Translucent = 0x7f0c0011;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0012;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c0013;
        public static final int fulltranspatent = 0x7f0c0014;
        public static final int myRatingBar = 0x7f0c0015;
    }


    // <styleable>:s
    public static final class styleable
    {

        public static final int[] AdsAttrs =
        {
                0x7f020005, 0x7f020006, 0x7f020007
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] Arc =
        {
                0x7f020000, 0x7f020001
        };
        public static final int Arc_ArcColor = 0;
        public static final int Arc_ArcLevel = 1;
        public static final int[] FontFamily =
        {
                0x7f020010, 0x7f020011, 0x7f020012, 0x7f020013, 0x7f020014, 0x7f020015
        };
        public static final int[] FontFamilyFont =
        {
                0x7f02000f, 0x7f020016, 0x7f020017
        };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] RecyclerView =
        {
                0x010100c4, 0x7f020019, 0x7f02001f, 0x7f020021, 0x7f020022
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] ShimmerLJYFrameLayout =
        {
                0x7f020008, 0x7f020009, 0x7f02000a, 0x7f02000b, 0x7f02000c, 0x7f02000d, 0x7f02000e, 0x7f020018, 0x7f02001a, 0x7f02001b,
                0x7f02001c, 0x7f02001d, 0x7f02001e, 0x7f020020, 0x7f020023
        };
        public static final int ShimmerLJYFrameLayout_angle = 0;
        public static final int ShimmerLJYFrameLayout_auto_start = 1;
        public static final int ShimmerLJYFrameLayout_base_alpha = 2;
        public static final int ShimmerLJYFrameLayout_dropoff = 3;
        public static final int ShimmerLJYFrameLayout_duration = 4;
        public static final int ShimmerLJYFrameLayout_fixed_height = 5;
        public static final int ShimmerLJYFrameLayout_fixed_width = 6;
        public static final int ShimmerLJYFrameLayout_intensity = 7;
        public static final int ShimmerLJYFrameLayout_relative_height = 8;
        public static final int ShimmerLJYFrameLayout_relative_width = 9;
        public static final int ShimmerLJYFrameLayout_repeat_count = 10;
        public static final int ShimmerLJYFrameLayout_repeat_delay = 11;
        public static final int ShimmerLJYFrameLayout_repeat_mode = 12;
        public static final int ShimmerLJYFrameLayout_shape = 13;
        public static final int ShimmerLJYFrameLayout_tilt = 14;
        public static final int[] TBRipple =
        {
                0x7f020002, 0x7f020003, 0x7f020004
        };
        public static final int TBRipple_TBRippleBackground = 0;
        public static final int TBRipple_TBRippleColor = 1;
        public static final int TBRipple_TBRippleCornerRadius = 2;
    }
}
