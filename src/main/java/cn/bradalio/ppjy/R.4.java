package cn.bradalio.ppjy;

public final class R {

    public static final class layout {
        public static final int activity_a_resetcode=0x7f030000;

        public static final int activity_about=0x7f030001;

        public static final int activity_account_setting=0x7f030002;

        public static final int activity_add_baby=0x7f030003;

        public static final int activity_add_family_dev=0x7f030004;

        public static final int activity_add_invite_code=0x7f030005;

        public static final int activity_add_video=0x7f030006;

        public static final int activity_advanced_setting=0x7f030007;

        public static final int activity_agreement=0x7f030008;

        public static final int activity_album=0x7f030009;

        public static final int activity_alert_device_psw=0x7f03000a;

        public static final int activity_alertpsw=0x7f03000b;

        public static final int activity_area_fir=0x7f03000c;

        public static final int activity_b_resetcode=0x7f03000d;

        public static final int activity_baby_connect=0x7f03000e;

        public static final int activity_baby_info=0x7f03000f;

        public static final int activity_baby_list=0x7f030010;

        public static final int activity_baby_set=0x7f030011;

        public static final int activity_buy=0x7f030012;

        public static final int activity_buy_compelete=0x7f030013;

        public static final int activity_buy_count=0x7f030014;

        public static final int activity_buy_descript=0x7f030015;

        public static final int activity_buyaccess=0x7f030016;

        public static final int activity_buyrecode=0x7f030017;

        public static final int activity_clip_photo=0x7f030018;

        public static final int activity_clip_pic=0x7f030019;

        public static final int activity_connect_grade=0x7f03001a;

        public static final int activity_data_complete=0x7f03001b;

        public static final int activity_datecount=0x7f03001c;

        public static final int activity_dev_control=0x7f03001d;

        public static final int activity_device_list=0x7f03001e;

        public static final int activity_device_set=0x7f03001f;

        public static final int activity_event_notification=0x7f030020;

        public static final int activity_family_location=0x7f030021;

        public static final int activity_family_video=0x7f030022;

        public static final int activity_feedback=0x7f030023;

        public static final int activity_general=0x7f030024;

        public static final int activity_grade_notification=0x7f030025;

        public static final int activity_hardware=0x7f030026;

        public static final int activity_health=0x7f030027;

        public static final int activity_home=0x7f030028;

        public static final int activity_live_family_landscape=0x7f030029;

        public static final int activity_live_family_protrait=0x7f03002a;

        public static final int activity_live_view=0x7f03002b;

        public static final int activity_live_view_land=0x7f03002c;

        public static final int activity_login=0x7f03002d;

        public static final int activity_master_login=0x7f03002e;

        public static final int activity_mine=0x7f03002f;

        public static final int activity_news_detail=0x7f030030;

        public static final int activity_parent_pass=0x7f030031;

        public static final int activity_pay_detail=0x7f030032;

        public static final int activity_play_video=0x7f030033;

        public static final int activity_pop_dialog_menu=0x7f030034;

        public static final int activity_protocol=0x7f030035;

        public static final int activity_publish=0x7f030036;

        public static final int activity_refuse_case=0x7f030037;

        public static final int activity_register=0x7f030038;

        public static final int activity_school_anno=0x7f030039;

        public static final int activity_school_notice=0x7f03003a;

        public static final int activity_show_news=0x7f03003b;

        public static final int activity_show_qr=0x7f03003c;

        public static final int activity_sign=0x7f03003d;

        public static final int activity_sort_device=0x7f03003e;

        public static final int activity_splash=0x7f03003f;

        public static final int activity_thirdpart=0x7f030040;

        public static final int activity_time_zone=0x7f030041;

        public static final int activity_turbo=0x7f030042;

        public static final int activity_user_info=0x7f030043;

        public static final int activity_video_check=0x7f030044;

        public static final int activity_warn_setting=0x7f030045;

        public static final int activity_weekcook=0x7f030046;

        public static final int activity_wifi_setting=0x7f030047;

        public static final int activity_wiseman=0x7f030048;

        public static final int ad_bottom_item=0x7f030049;

        public static final int bd_wallet_activity_pp=0x7f03004a;

        public static final int bd_wallet_activity_securitycenter=0x7f03004b;

        public static final int bd_wallet_pwd_manager=0x7f03004c;

        public static final int bottom_bar=0x7f03004d;

        public static final int calen_calendar=0x7f03004e;

        public static final int calen_calendar_item=0x7f03004f;

        public static final int camera_is_offline=0x7f030050;

        public static final int capture=0x7f030051;

        public static final int cartondialog=0x7f030052;

        public static final int city_holo_layout=0x7f030053;

        public static final int class_part_lay=0x7f030054;

        public static final int cook_item=0x7f030055;

        public static final int cook_item_tag=0x7f030056;

        public static final int device_list=0x7f030057;

        public static final int dialog_connect_grade=0x7f030058;

        public static final int dialog_ios_style=0x7f030059;

        public static final int dialog_normal_layout=0x7f03005a;

        public static final int dialog_qr=0x7f03005b;

        public static final int dialog_search=0x7f03005c;

        public static final int ease_activity_baidumap=0x7f03005d;

        public static final int ease_activity_show_big_image=0x7f03005e;

        public static final int ease_activity_show_file=0x7f03005f;

        public static final int ease_alert_dialog=0x7f030060;

        public static final int ease_chat_menu_item=0x7f030061;

        public static final int ease_chat_message_list=0x7f030062;

        public static final int ease_commom_back_btn=0x7f030063;

        public static final int ease_conversation_item=0x7f030064;

        public static final int ease_emojicon=0x7f030065;

        public static final int ease_expression_gridview=0x7f030066;

        public static final int ease_fragment_chat=0x7f030067;

        public static final int ease_fragment_contact_list=0x7f030068;

        public static final int ease_fragment_conversation_list=0x7f030069;

        public static final int ease_layout_chat_primary_menu=0x7f03006a;

        public static final int ease_layout_emojicon_menu=0x7f03006b;

        public static final int ease_row_big_expression=0x7f03006c;

        public static final int ease_row_chat_history=0x7f03006d;

        public static final int ease_row_contact=0x7f03006e;

        public static final int ease_row_expression=0x7f03006f;

        public static final int ease_row_received_bigexpression=0x7f030070;

        public static final int ease_row_received_file=0x7f030071;

        public static final int ease_row_received_location=0x7f030072;

        public static final int ease_row_received_message=0x7f030073;

        public static final int ease_row_received_picture=0x7f030074;

        public static final int ease_row_received_video=0x7f030075;

        public static final int ease_row_received_video_call=0x7f030076;

        public static final int ease_row_received_voice=0x7f030077;

        public static final int ease_row_received_voice_call=0x7f030078;

        public static final int ease_row_sent_bigexpression=0x7f030079;

        public static final int ease_row_sent_file=0x7f03007a;

        public static final int ease_row_sent_location=0x7f03007b;

        public static final int ease_row_sent_message=0x7f03007c;

        public static final int ease_row_sent_picture=0x7f03007d;

        public static final int ease_row_sent_video=0x7f03007e;

        public static final int ease_row_sent_video_call=0x7f03007f;

        public static final int ease_row_sent_voice=0x7f030080;

        public static final int ease_row_sent_voice_call=0x7f030081;

        public static final int ease_scroll_tab_item=0x7f030082;

        public static final int ease_search_bar=0x7f030083;

        public static final int ease_search_bar_with_padding=0x7f030084;

        public static final int ease_showvideo_activity=0x7f030085;

        public static final int ease_widget_chat_input_menu=0x7f030086;

        public static final int ease_widget_chat_primary_menu=0x7f030087;

        public static final int ease_widget_contact_list=0x7f030088;

        public static final int ease_widget_emojicon=0x7f030089;

        public static final int ease_widget_emojicon_tab_bar=0x7f03008a;

        public static final int ease_widget_switch_button=0x7f03008b;

        public static final int ease_widget_title_bar=0x7f03008c;

        public static final int ease_widget_voice_recorder=0x7f03008d;

        public static final int ebpay_activity_bind_sms=0x7f03008e;

        public static final int ebpay_activity_order_home=0x7f03008f;

        public static final int ebpay_activity_pay_result=0x7f030090;

        public static final int ebpay_activity_welcome=0x7f030091;

        public static final int ebpay_layout_abc_sms=0x7f030092;

        public static final int ebpay_layout_base_bind=0x7f030093;

        public static final int ebpay_layout_bind_card_detail=0x7f030094;

        public static final int ebpay_layout_bind_card_no=0x7f030095;

        public static final int ebpay_layout_bind_creditcard_detail=0x7f030096;

        public static final int ebpay_layout_bond_card_view=0x7f030097;

        public static final int ebpay_layout_coupon_item=0x7f030098;

        public static final int ebpay_layout_dialog_image=0x7f030099;

        public static final int ebpay_layout_discount_item=0x7f03009a;

        public static final int ebpay_layout_login=0x7f03009b;

        public static final int ebpay_layout_pc_pass=0x7f03009c;

        public static final int ebpay_layout_set_pwd=0x7f03009d;

        public static final int ebpay_layout_setandconfirm_pwd=0x7f03009e;

        public static final int ebpay_layout_webview=0x7f03009f;

        public static final int ebpay_list_item_bond_card_select=0x7f0300a0;

        public static final int ebpay_pwdpay_activity=0x7f0300a1;

        public static final int ebpay_pwdpay_payment_select=0x7f0300a2;

        public static final int ebpay_pwdpay_payment_select_item=0x7f0300a3;

        public static final int ebpay_select_balance_dialog=0x7f0300a4;

        public static final int ebpay_view_title_bar=0x7f0300a5;

        public static final int edit_device=0x7f0300a6;

        public static final int ellipsize=0x7f0300a7;

        public static final int em_activity_add_contact=0x7f0300a8;

        public static final int em_activity_black_list=0x7f0300a9;

        public static final int em_activity_chat=0x7f0300aa;

        public static final int em_activity_choosevideoactivity=0x7f0300ab;

        public static final int em_activity_contact=0x7f0300ac;

        public static final int em_activity_diagnose=0x7f0300ad;

        public static final int em_activity_edit=0x7f0300ae;

        public static final int em_activity_group_blacklist=0x7f0300af;

        public static final int em_activity_group_details=0x7f0300b0;

        public static final int em_activity_group_pick_contacts=0x7f0300b1;

        public static final int em_activity_group_simle_details=0x7f0300b2;

        public static final int em_activity_login=0x7f0300b3;

        public static final int em_activity_main=0x7f0300b4;

        public static final int em_activity_new_friends_msg=0x7f0300b5;

        public static final int em_activity_new_group=0x7f0300b6;

        public static final int em_activity_offline_push=0x7f0300b7;

        public static final int em_activity_pick_contact_no_checkbox=0x7f0300b8;

        public static final int em_activity_public_groups=0x7f0300b9;

        public static final int em_activity_public_groups_search=0x7f0300ba;

        public static final int em_activity_register=0x7f0300bb;

        public static final int em_activity_show_file=0x7f0300bc;

        public static final int em_activity_splash=0x7f0300bd;

        public static final int em_activity_user_profile=0x7f0300be;

        public static final int em_activity_video_call=0x7f0300bf;

        public static final int em_activity_voice_call=0x7f0300c0;

        public static final int em_chat_neterror_item=0x7f0300c1;

        public static final int em_choose_griditem=0x7f0300c2;

        public static final int em_contacts_header=0x7f0300c3;

        public static final int em_context_menu_for_image=0x7f0300c4;

        public static final int em_context_menu_for_location=0x7f0300c5;

        public static final int em_context_menu_for_text=0x7f0300c6;

        public static final int em_context_menu_for_video=0x7f0300c7;

        public static final int em_context_menu_for_voice=0x7f0300c8;

        public static final int em_fragment_chat=0x7f0300c9;

        public static final int em_fragment_chatroom=0x7f0300ca;

        public static final int em_fragment_contact_list=0x7f0300cb;

        public static final int em_fragment_conversation_list=0x7f0300cc;

        public static final int em_fragment_conversation_settings=0x7f0300cd;

        public static final int em_fragment_groups=0x7f0300ce;

        public static final int em_fragment_robots=0x7f0300cf;

        public static final int em_grid=0x7f0300d0;

        public static final int em_image_grid_fragment=0x7f0300d1;

        public static final int em_layout_loading_data=0x7f0300d2;

        public static final int em_listview_footer_view=0x7f0300d3;

        public static final int em_logout_actionsheet=0x7f0300d4;

        public static final int em_main_botton_tab=0x7f0300d5;

        public static final int em_main_init_view=0x7f0300d6;

        public static final int em_recorder_activity=0x7f0300d7;

        public static final int em_row_add_group=0x7f0300d8;

        public static final int em_row_contact_with_checkbox=0x7f0300d9;

        public static final int em_row_group=0x7f0300da;

        public static final int em_row_invite_msg=0x7f0300db;

        public static final int em_row_robots=0x7f0300dc;

        public static final int em_search_bar_with_padding=0x7f0300dd;

        public static final int em_widget_contact_item=0x7f0300de;

        public static final int event_list=0x7f0300df;

        public static final int event_view=0x7f0300e0;

        public static final int foot_view_device_menu=0x7f0300e1;

        public static final int format_sdcard=0x7f0300e2;

        public static final int fragment_community03=0x7f0300e3;

        public static final int fragment_ctr=0x7f0300e4;

        public static final int fragment_home02=0x7f0300e5;

        public static final int fragment_main=0x7f0300e6;

        public static final int fragment_msg=0x7f0300e7;

        public static final int fragment_settings=0x7f0300e8;

        public static final int fragment_tab01=0x7f0300e9;

        public static final int fragment_tab02=0x7f0300ea;

        public static final int fragment_tab03=0x7f0300eb;

        public static final int fragment_tab04=0x7f0300ec;

        public static final int fragment_viewpager=0x7f0300ed;

        public static final int gridviewgalleryactivity=0x7f0300ee;

        public static final int guide=0x7f0300ef;

        public static final int header_school=0x7f0300f0;

        public static final int header_view_banner=0x7f0300f1;

        public static final int header_view_device_menu=0x7f0300f2;

        public static final int image_detail_fragment=0x7f0300f3;

        public static final int image_detail_pager=0x7f0300f4;

        public static final int item_area_fir=0x7f0300f5;

        public static final int item_audit_baby=0x7f0300f6;

        public static final int item_baby_list=0x7f0300f7;

        public static final int item_family_video=0x7f0300f8;

        public static final int item_gallery=0x7f0300f9;

        public static final int item_grade_adddevice=0x7f0300fa;

        public static final int item_list_gird=0x7f0300fb;

        public static final int item_menu_device=0x7f0300fc;

        public static final int item_news_query=0x7f0300fd;

        public static final int item_pay_record=0x7f0300fe;

        public static final int item_popupwindows=0x7f0300ff;

        public static final int item_published_grida=0x7f030100;

        public static final int item_searchlan=0x7f030101;

        public static final int item_taocan=0x7f030102;

        public static final int item_video_list=0x7f030103;

        public static final int item_view=0x7f030104;

        public static final int item_wifiselect=0x7f030105;

        public static final int layout_view_detail=0x7f030106;

        public static final int line=0x7f030107;

        public static final int loading_events=0x7f030108;

        public static final int loading_process_dialog_anim=0x7f030109;

        public static final int loadingdialog=0x7f03010a;

        public static final int logindialog=0x7f03010b;

        public static final int manage_device_wifi=0x7f03010c;

        public static final int manager_group_list_item=0x7f03010d;

        public static final int manager_group_list_item_parent=0x7f03010e;

        public static final int menu_device=0x7f03010f;

        public static final int mix_view=0x7f030110;

        public static final int msg_dialog=0x7f030111;

        public static final int my_simple_popuwindow_menu=0x7f030112;

        public static final int myspinner=0x7f030113;

        public static final int no_result=0x7f030114;

        public static final int page1=0x7f030115;

        public static final int page2=0x7f030116;

        public static final int page3=0x7f030117;

        public static final int page4=0x7f030118;

        public static final int picture_info=0x7f030119;

        public static final int playback_landscape=0x7f03011a;

        public static final int playback_portrait=0x7f03011b;

        public static final int plugin_camera_select_imageview=0x7f03011c;

        public static final int pop_baby_list=0x7f03011d;

        public static final int pop_lansearch=0x7f03011e;

        public static final int pop_menu_landscreen=0x7f03011f;

        public static final int pop_takephoto=0x7f030120;

        public static final int pop_watch_mode=0x7f030121;

        public static final int pull_to_refresh_header_horizontal=0x7f030122;

        public static final int pull_to_refresh_header_vertical=0x7f030123;

        public static final int school_anno=0x7f030124;

        public static final int search_device_result=0x7f030125;

        public static final int search_event=0x7f030126;

        public static final int search_event_custom=0x7f030127;

        public static final int search_event_history_item=0x7f030128;

        public static final int search_event_predefined_item=0x7f030129;

        public static final int search_event_result=0x7f03012a;

        public static final int tb_munion_aditem=0x7f03012b;

        public static final int tb_munion_adview=0x7f03012c;

        public static final int title_bar=0x7f03012d;

        public static final int two_way_audio=0x7f03012e;

        public static final int umeng_common_download_notification=0x7f03012f;

        public static final int umeng_update_dialog=0x7f030130;

        public static final int view_dev_nick=0x7f030131;

        public static final int view_enter_baby=0x7f030132;

        public static final int viewpager_layout=0x7f030133;

        public static final int wallet_bankdetection_compare=0x7f030134;

        public static final int wallet_bankdetection_main=0x7f030135;

        public static final int wallet_base_action_bar=0x7f030136;

        public static final int wallet_base_dialog_notitle=0x7f030137;

        public static final int wallet_base_dialog_tip=0x7f030138;

        public static final int wallet_base_layout_dialog_base=0x7f030139;

        public static final int wallet_base_layout_loading_dialog=0x7f03013a;

        public static final int wallet_base_load_more=0x7f03013b;

        public static final int wallet_base_menu_item_view=0x7f03013c;

        public static final int wallet_base_one_key_pay=0x7f03013d;

        public static final int wallet_base_one_key_tip_layout=0x7f03013e;

        public static final int wallet_base_plugin=0x7f03013f;

        public static final int wallet_base_pluginl_detail=0x7f030140;

        public static final int wallet_base_records_content=0x7f030141;

        public static final int wallet_base_refresh_bar=0x7f030142;

        public static final int wallet_base_toast=0x7f030143;

        public static final int wallet_base_update_layout_dialog_base=0x7f030144;

        public static final int wallet_base_view_six_pwd=0x7f030145;

        public static final int xlistview_footer=0x7f030146;

        public static final int xlistview_header=0x7f030147;

    }

    public static final class id {
        public static final int LastTime=0x7f09047d;

        public static final int ManImg=0x7f09047b;

        public static final int ManName=0x7f09047c;

        public static final int action_settings=0x7f09053f;

        public static final int ad_image=0x7f0904be;

        public static final int ad_item_v=0x7f0901e2;

        public static final int add_device=0x7f0900fa;

        public static final int add_list_friends=0x7f090346;

        public static final int add_new_card=0x7f0902f5;

        public static final int add_to_blacklist=0x7f090539;

        public static final int alert_message=0x7f090241;

        public static final int amount_layout=0x7f09031b;

        public static final int application_item=0x7f0903ab;

        public static final int author=0x7f090190;

        public static final int auto_focus=0x7f090013;

        public static final int avatar=0x7f090087;

        public static final int avatar_container=0x7f090254;

        public static final int back=0x7f09005d;

        public static final int badge_delete=0x7f0903c5;

        public static final int balance_tip=0x7f090328;

        public static final int balance_tv=0x7f090334;

        public static final int bank_bg_layout=0x7f0904fe;

        public static final int bankcard_discount=0x7f09032e;

        public static final int bankcard_layout=0x7f090329;

        public static final int bankcard_name=0x7f09032d;

        public static final int bankcard_select=0x7f09032f;

        public static final int bannerViewPager=0x7f0900fd;

        public static final int bd_wallet_do=0x7f090515;

        public static final int bd_wallet_empty_img=0x7f090513;

        public static final int bd_wallet_empty_list=0x7f090512;

        public static final int bd_wallet_error_tip=0x7f090514;

        public static final int bd_wallet_forget_pwd=0x7f090201;

        public static final int bd_wallet_get_info_error=0x7f090204;

        public static final int bd_wallet_loadmore_text=0x7f0904fc;

        public static final int bd_wallet_logo_layout=0x7f090517;

        public static final int bd_wallet_modify_pwd=0x7f090200;

        public static final int bd_wallet_my_bank_network_not_avail=0x7f090203;

        public static final int bd_wallet_progress_bar=0x7f090518;

        public static final int bd_wallet_progress_footer=0x7f0904fb;

        public static final int bd_wallet_pull_up_view=0x7f090511;

        public static final int bd_wallet_refresh_bar=0x7f090516;

        public static final int bd_wallet_security_item_layout=0x7f0901e5;

        public static final int bd_wallet_security_switch=0x7f0901e6;

        public static final int bd_wallet_security_tip_text=0x7f0901e7;

        public static final int bd_wallet_service_tips=0x7f0901fd;

        public static final int bd_wallet_set_pwd=0x7f090202;

        public static final int bd_wallet_tip_img=0x7f090519;

        public static final int bd_wallet_tip_time=0x7f09051b;

        public static final int bd_wallet_tip_title=0x7f09051a;

        public static final int bdactionbar=0x7f0901e3;

        public static final int bmapView=0x7f09023b;

        public static final int both=0x7f09000a;

        public static final int bottom=0x7f090003;

        public static final int bottom_layout=0x7f09005f;

        public static final int bottom_title=0x7f0904dd;

        public static final int btnAddBaby=0x7f090082;

        public static final int btnAdvanced=0x7f090339;

        public static final int btnBabyList=0x7f090085;

        public static final int btnBuyRecord=0x7f090462;

        public static final int btnCancel=0x7f090345;

        public static final int btnCancelFeedBack=0x7f090102;

        public static final int btnClose=0x7f0903da;

        public static final int btnCompute2=0x7f0900cf;

        public static final int btnCount2=0x7f0900d0;

        public static final int btnFormatSDCard=0x7f0903d9;

        public static final int btnManageWiFiNetworks=0x7f0901e1;

        public static final int btnNO=0x7f090079;

        public static final int btnOK=0x7f090344;

        public static final int btnQQLogin=0x7f0901b9;

        public static final int btnReboot=0x7f090343;

        public static final int btnSave=0x7f0900d3;

        public static final int btnScan=0x7f09003f;

        public static final int btnSearch=0x7f090040;

        public static final int btnSinaLogin=0x7f0901b8;

        public static final int btnStartDate=0x7f0904b5;

        public static final int btnStartTime=0x7f0904b6;

        public static final int btnStopDate=0x7f0904b7;

        public static final int btnStopTime=0x7f0904b8;

        public static final int btnSubmitDev=0x7f0901b6;

        public static final int btnUpdateMore=0x7f09033b;

        public static final int btnUpdateSys=0x7f09033e;

        public static final int btnUpdateUi=0x7f090341;

        public static final int btnYES=0x7f09007a;

        public static final int btnZoom=0x7f090130;

    }
}
