package com.GarteTia;

public final class R {
    public static final class anim {
        public static final int slide_in_right=0x7f040000;
        public static final int slide_out_left=0x7f040001;
    }
    public static final class array {
        public static final int chataction_dlg=0x7f090006;
        public static final int city_array_anhui=0x7f090011;
        public static final int city_array_beijing=0x7f090012;
        public static final int city_array_chongqing=0x7f090013;
        public static final int city_array_fujian=0x7f090014;
        public static final int city_array_gansu=0x7f090015;
        public static final int city_array_guangdong=0x7f090016;
        public static final int city_array_guangxi=0x7f090017;
        public static final int city_array_guizhou=0x7f090018;
        public static final int city_array_hainan=0x7f090019;
        public static final int city_array_hebei=0x7f09001a;
        public static final int city_array_heilongjiang=0x7f09001c;
        public static final int city_array_henan=0x7f09001b;
        public static final int city_array_hubei=0x7f09001d;
        public static final int city_array_hunan=0x7f09001e;
        public static final int city_array_jiangsu=0x7f090020;
        public static final int city_array_jiangxi=0x7f090021;
        public static final int city_array_jilin=0x7f09001f;
        public static final int city_array_liaoning=0x7f090022;
        public static final int city_array_neimenggu=0x7f090023;
        public static final int city_array_ningxia=0x7f090024;
        public static final int city_array_null=0x7f090032;
        public static final int city_array_qinghai=0x7f090025;
        public static final int city_array_shandong=0x7f090026;
        public static final int city_array_shanghai=0x7f090029;
        public static final int city_array_shanxi=0x7f090027;
        public static final int city_array_shanxi1=0x7f090028;
        public static final int city_array_sichuan=0x7f09002a;
        public static final int city_array_taiwan=0x7f09002b;
        public static final int city_array_tianjin=0x7f09002c;
        public static final int city_array_xianggang=0x7f09002e;
        public static final int city_array_xinjiang=0x7f09002f;
        public static final int city_array_xizang=0x7f09002d;
        public static final int city_array_yunnan=0x7f090030;
        public static final int city_array_zhejiang=0x7f090031;
        public static final int class_array=0x7f090003;
        public static final int friendaction_dlg=0x7f090005;
        public static final int groupaction_dlg=0x7f090009;
        public static final int manpoint_title_dlg=0x7f090007;
        public static final int mappoint_title_dlg=0x7f090004;
        public static final int memberaction_dlg=0x7f09000a;
        public static final int photoaction_dlg=0x7f090008;
        public static final int pointbus_array=0x7f090001;
        public static final int pointcar_array=0x7f090002;
        public static final int pointgoto_array=0x7f090000;
        public static final int pointwalk_array=0x7f09000f;
        public static final int province_array=0x7f090010;
        public static final int set_event_webreq=0x7f09000d;
        public static final int set_event_webreq_values=0x7f09000e;
        public static final int set_position_webreq=0x7f09000b;
        public static final int set_position_webreq_values=0x7f09000c;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int chat_note=0x7f070003;
        public static final int chat_text=0x7f070002;
        public static final int content_back=0x7f07000b;
        public static final int content_des=0x7f07000a;
        public static final int content_text=0x7f070009;
        public static final int firsttheme_button_color=0x7f070011;
        public static final int firsttheme_edit_color=0x7f070010;
        public static final int light_green=0x7f07000c;
        public static final int light_red=0x7f07000d;
        public static final int light_yellow=0x7f07000e;
        public static final int mantoast_back=0x7f070001;
        public static final int note_text=0x7f070007;
        public static final int photo_back=0x7f07000f;
        public static final int text_line=0x7f070004;
        public static final int text_link=0x7f070005;
        public static final int title_back=0x7f070008;
        public static final int title_text=0x7f070006;
        public static final int toast_back=0x7f070000;
    }
    public static final class drawable {
        public static final int addgroup=0x7f020000;
        public static final int addman=0x7f020001;
        public static final int advise0=0x7f020002;
        public static final int appointment_button=0x7f020003;
        public static final int appointment_point=0x7f020004;
        public static final int autopoi=0x7f020005;
        public static final int autopoi_=0x7f020006;
        public static final int autopoi_a=0x7f020007;
        public static final int autopoi_b=0x7f020008;
        public static final int autopoi_c=0x7f020009;
        public static final int autopoi_d=0x7f02000a;
        public static final int autopoi_e=0x7f02000b;
        public static final int autopoi_f=0x7f02000c;
        public static final int autopoi_g=0x7f02000d;
        public static final int autopoi_h=0x7f02000e;
        public static final int autopoi_i=0x7f02000f;
        public static final int autopoi_j=0x7f020010;
        public static final int autopoi_k=0x7f020011;
        public static final int autopoi_l=0x7f020012;
        public static final int autopoi_m=0x7f020013;
        public static final int autopoi_n=0x7f020014;
        public static final int autopoi_o=0x7f020015;
        public static final int autopoi_p=0x7f020016;
        public static final int autopoi_q=0x7f020017;
        public static final int autopoi_r=0x7f020018;
        public static final int autopoi_s=0x7f020019;
        public static final int autopoi_t=0x7f02001a;
        public static final int btn_rating_normal=0x7f02001b;
        public static final int btn_rating_pressed=0x7f02001c;
        public static final int bus=0x7f02001d;
        public static final int buttonback=0x7f02001e;
        public static final int camera=0x7f02001f;
        public static final int camera_note=0x7f020020;
        public static final int car=0x7f020021;
        public static final int chat_left=0x7f020022;
        public static final int chat_right=0x7f020023;
        public static final int checked=0x7f020024;
        public static final int chk_manposition=0x7f020025;
        public static final int compass_b=0x7f020026;
        public static final int compass_point=0x7f020027;
        public static final int compass_pop=0x7f020028;
        public static final int delete=0x7f020029;
        public static final int demo01=0x7f02002a;
        public static final int demo02=0x7f02002b;
        public static final int demo03=0x7f02002c;
        public static final int demo04=0x7f02002d;
        public static final int demoaccess=0x7f02002e;
        public static final int dog1=0x7f02002f;
        public static final int exit=0x7f020030;
        public static final int fmcheckbox=0x7f020031;
        public static final int friendrecommand=0x7f020032;
        public static final int friendrecommand_=0x7f020033;
        public static final int friendrecommand_a=0x7f020034;
        public static final int friendrecommand_b=0x7f020035;
        public static final int friendrecommand_c=0x7f020036;
        public static final int friendrecommand_d=0x7f020037;
        public static final int friendrecommand_e=0x7f020038;
        public static final int friendrecommand_f=0x7f020039;
        public static final int friendrecommand_g=0x7f02003a;
        public static final int friendrecommand_h=0x7f02003b;
        public static final int friendrecommand_i=0x7f02003c;
        public static final int friendrecommand_j=0x7f02003d;
        public static final int friendrecommand_k=0x7f02003e;
        public static final int friendrecommand_l=0x7f02003f;
        public static final int friendrecommand_m=0x7f020040;
        public static final int friendrecommand_n=0x7f020041;
        public static final int friendrecommand_o=0x7f020042;
        public static final int friendrecommand_p=0x7f020043;
        public static final int friendrecommand_q=0x7f020044;
        public static final int friendrecommand_r=0x7f020045;
        public static final int friendrecommand_s=0x7f020046;
        public static final int friendrecommand_t=0x7f020047;
        public static final int friendrecommand_u=0x7f020048;
        public static final int friendrecommand_v=0x7f020049;
        public static final int friendrecommand_w=0x7f02004a;
        public static final int friendrecommand_x=0x7f02004b;
        public static final int friendrecommand_y=0x7f02004c;
        public static final int friendrecommand_z=0x7f02004d;
        public static final int gallery=0x7f02004e;
        public static final int group=0x7f02004f;
        public static final int group1=0x7f020050;
        public static final int group2=0x7f020051;
        public static final int group3=0x7f020052;
        public static final int group4=0x7f020053;
        public static final int group5=0x7f020054;
        public static final int group6=0x7f020055;
        public static final int group7=0x7f020056;
        public static final int group8=0x7f020057;
        public static final int group9=0x7f020058;
        public static final int groupmember=0x7f020059;
        public static final int groupmember1=0x7f02005a;
        public static final int groupmember2=0x7f02005b;
        public static final int groupmember3=0x7f02005c;
        public static final int groupmember4=0x7f02005d;
        public static final int groupmember5=0x7f02005e;
        public static final int groupmember6=0x7f02005f;
        public static final int groupmember7=0x7f020060;
        public static final int groupmember8=0x7f020061;
        public static final int groupmember9=0x7f020062;
        public static final int groupmemberoffline=0x7f020063;
        public static final int groupmemberoffline1=0x7f020064;
        public static final int groupmemberoffline2=0x7f020065;
        public static final int groupmemberoffline3=0x7f020066;
        public static final int groupmemberoffline4=0x7f020067;
        public static final int groupmemberoffline5=0x7f020068;
        public static final int groupmemberoffline6=0x7f020069;
        public static final int groupmemberoffline7=0x7f02006a;
        public static final int groupmemberoffline8=0x7f02006b;
        public static final int groupmemberoffline9=0x7f02006c;
        public static final int groupmemberonline=0x7f02006d;
        public static final int groupmemberonline1=0x7f02006e;
        public static final int groupmemberonline2=0x7f02006f;
        public static final int groupmemberonline3=0x7f020070;
        public static final int groupmemberonline4=0x7f020071;
        public static final int groupmemberonline5=0x7f020072;
        public static final int groupmemberonline6=0x7f020073;
        public static final int groupmemberonline7=0x7f020074;
        public static final int groupmemberonline8=0x7f020075;
        public static final int groupmemberonline9=0x7f020076;
        public static final int groupoffline=0x7f020077;
        public static final int groupoffline1=0x7f020078;
        public static final int groupoffline2=0x7f020079;
        public static final int groupoffline3=0x7f02007a;
        public static final int groupoffline4=0x7f02007b;
        public static final int groupoffline5=0x7f02007c;
        public static final int groupoffline6=0x7f02007d;
        public static final int groupoffline7=0x7f02007e;
        public static final int groupoffline8=0x7f02007f;
        public static final int groupoffline9=0x7f020080;
        public static final int grouponline=0x7f020081;
        public static final int grouponline1=0x7f020082;
        public static final int grouponline2=0x7f020083;
        public static final int grouponline3=0x7f020084;
        public static final int grouponline4=0x7f020085;
        public static final int grouponline5=0x7f020086;
        public static final int grouponline6=0x7f020087;
        public static final int grouponline7=0x7f020088;
        public static final int grouponline8=0x7f020089;
        public static final int grouponline9=0x7f02008a;
        public static final int icon=0x7f02008b;
        public static final int info=0x7f02008c;
        public static final int leftarrow=0x7f02008d;
        public static final int level_b=0x7f02008e;
        public static final int mainicon=0x7f02008f;
        public static final int mancall=0x7f020090;
        public static final int manchat=0x7f020091;
        public static final int manexit=0x7f020092;
        public static final int mangoto=0x7f020093;
        public static final int manoffline=0x7f020094;
        public static final int manonline=0x7f020095;
        public static final int manpoint=0x7f020096;
        public static final int manpos=0x7f020097;
        public static final int manposno=0x7f020098;
        public static final int mansharepoint=0x7f020099;
        public static final int mappoint=0x7f02009a;
        public static final int mappoint_=0x7f02009b;
        public static final int mappoint_a=0x7f02009c;
        public static final int mappoint_b=0x7f02009d;
        public static final int mappoint_c=0x7f02009e;
        public static final int mappoint_d=0x7f02009f;
        public static final int mappoint_e=0x7f0200a0;
        public static final int mappoint_f=0x7f0200a1;
        public static final int mappoint_g=0x7f0200a2;
        public static final int mappoint_h=0x7f0200a3;
        public static final int mappoint_i=0x7f0200a4;
        public static final int mappoint_j=0x7f0200a5;
        public static final int mappoint_k=0x7f0200a6;
        public static final int mappoint_l=0x7f0200a7;
        public static final int mappoint_m=0x7f0200a8;
        public static final int mappoint_n=0x7f0200a9;
        public static final int mappoint_o=0x7f0200aa;
        public static final int mappoint_p=0x7f0200ab;
        public static final int mappoint_q=0x7f0200ac;
        public static final int mappoint_r=0x7f0200ad;
        public static final int mappoint_s=0x7f0200ae;
        public static final int mappoint_t=0x7f0200af;
        public static final int mappoint_u=0x7f0200b0;
        public static final int mappoint_v=0x7f0200b1;
        public static final int mappoint_w=0x7f0200b2;
        public static final int mappoint_x=0x7f0200b3;
        public static final int mappoint_y=0x7f0200b4;
        public static final int mappoint_z=0x7f0200b5;
        public static final int mapsearch=0x7f0200b6;
        public static final int menubutton=0x7f0200b7;
        public static final int more=0x7f0200b8;
        public static final int mypoint=0x7f0200b9;
        public static final int out=0x7f0200ba;
        public static final int out_note=0x7f0200bb;
        public static final int page_indicator=0x7f0200bc;
        public static final int page_indicator_focused=0x7f0200bd;
        public static final int photopoint=0x7f0200be;
        public static final int point_bank=0x7f0200bf;
        public static final int point_eat=0x7f0200c0;
        public static final int point_hospital=0x7f0200c1;
        public static final int point_hotal=0x7f0200c2;
        public static final int point_shopping=0x7f0200c3;
        public static final int point_traval=0x7f0200c4;
        public static final int pulltorefresh_arrow=0x7f0200c5;
        public static final int ratingbardraw=0x7f0200c6;
        public static final int selectroute=0x7f0200c7;
        public static final int setmypoint=0x7f0200c8;
        public static final int sharephotopoint=0x7f0200c9;
        public static final int shutter=0x7f0200ca;
        public static final int shutter_b=0x7f0200cb;
        public static final int star=0x7f0200cc;
        public static final int sysrecommand=0x7f0200cd;
        public static final int sysrecommand_=0x7f0200ce;
        public static final int sysrecommand_a=0x7f0200cf;
        public static final int sysrecommand_b=0x7f0200d0;
        public static final int sysrecommand_c=0x7f0200d1;
        public static final int sysrecommand_d=0x7f0200d2;
        public static final int sysrecommand_e=0x7f0200d3;
        public static final int sysrecommand_f=0x7f0200d4;
        public static final int sysrecommand_g=0x7f0200d5;
        public static final int sysrecommand_h=0x7f0200d6;
        public static final int sysrecommand_i=0x7f0200d7;
        public static final int sysrecommand_j=0x7f0200d8;
        public static final int sysrecommand_k=0x7f0200d9;
        public static final int sysrecommand_l=0x7f0200da;
        public static final int sysrecommand_m=0x7f0200db;
        public static final int sysrecommand_n=0x7f0200dc;
        public static final int sysrecommand_o=0x7f0200dd;
        public static final int sysrecommand_p=0x7f0200de;
        public static final int sysrecommand_q=0x7f0200df;
        public static final int sysrecommand_r=0x7f0200e0;
        public static final int sysrecommand_s=0x7f0200e1;
        public static final int sysrecommand_t=0x7f0200e2;
        public static final int sysrecommand_u=0x7f0200e3;
        public static final int sysrecommand_v=0x7f0200e4;
        public static final int sysrecommand_w=0x7f0200e5;
        public static final int sysrecommand_x=0x7f0200e6;
        public static final int sysrecommand_y=0x7f0200e7;
        public static final int sysrecommand_z=0x7f0200e8;
        public static final int system_msg=0x7f0200e9;
        public static final int target=0x7f0200ea;
        public static final int target_note=0x7f0200eb;
        public static final int telphone=0x7f0200ec;
        public static final int toast_back_blue=0x7f0200ed;
        public static final int toast_back_green=0x7f0200ee;
        public static final int uncheck=0x7f0200ef;
        public static final int upload=0x7f0200f0;
        public static final int walk=0x7f0200f1;
        public static final int web=0x7f0200f2;
    }
    public static final class id {
        public static final int alpha=0x7f0c0007;
        public static final int bmapsView=0x7f0c009e;
        public static final int btn_AdvSearch=0x7f0c00c2;
        public static final int btn_Search=0x7f0c00c1;
        public static final int btn_addgroup_add=0x7f0c0013;
        public static final int btn_addgroup_close=0x7f0c0014;
        public static final int btn_advisegohome=0x7f0c0001;
        public static final int btn_advsearchcancel=0x7f0c0063;
        public static final int btn_advsearchok=0x7f0c0062;
        public static final int btn_appointment_cancel=0x7f0c001b;
        public static final int btn_appointment_select=0x7f0c001a;
        public static final int btn_appointment_send=0x7f0c0019;
        public static final int btn_bank=0x7f0c00c7;
        public static final int btn_camera_return=0x7f0c0003;
        public static final int btn_camera_sys=0x7f0c0004;
        public static final int btn_camera_take=0x7f0c0005;
        public static final int btn_cancel=0x7f0c00cd;
        public static final int btn_cancelrename=0x7f0c0077;
        public static final int btn_chatmode=0x7f0c00a7;
        public static final int btn_chatreturn=0x7f0c00a4;
        public static final int btn_chatsend=0x7f0c00a9;
        public static final int btn_contactreturn=0x7f0c000b;
        public static final int btn_demogohome=0x7f0c0011;
        public static final int btn_dlggroup_chat=0x7f0c0026;
        public static final int btn_dlggroup_close=0x7f0c0027;
        public static final int btn_dlggroup_selall=0x7f0c0024;
        public static final int btn_dlggroup_selvalid=0x7f0c0025;
        public static final int btn_dlgmanreqcancel=0x7f0c0038;
        public static final int btn_dlgmanreqsend=0x7f0c0037;
        public static final int btn_dlgnetclose=0x7f0c0046;
        public static final int btn_dlgoverlaycancel=0x7f0c0054;
        public static final int btn_dlgoverlayok=0x7f0c0053;
        public static final int btn_dlgrouteok=0x7f0c0079;
        public static final int btn_dlgsharephoto_cancel=0x7f0c007c;
        public static final int btn_dlgsharephoto_ok=0x7f0c007b;
        public static final int btn_eat=0x7f0c00c3;
        public static final int btn_favoritypoint=0x7f0c00cc;
        public static final int btn_gally_title=0x7f0c0088;
        public static final int btn_groupdlg_add=0x7f0c0021;
        public static final int btn_groupdlg_search=0x7f0c0022;
        public static final int btn_groupleft=0x7f0c008c;
        public static final int btn_hotal=0x7f0c00c5;
        public static final int btn_left=0x7f0c0099;
        public static final int btn_login=0x7f0c0034;
        public static final int btn_mangroup=0x7f0c00b0;
        public static final int btn_manleft=0x7f0c00ae;
        public static final int btn_mansearch=0x7f0c00b1;
        public static final int btn_mantitle=0x7f0c000c;
        public static final int btn_map_chatsend=0x7f0c00a2;
        public static final int btn_map_closebar=0x7f0c00a3;
        public static final int btn_more=0x7f0c0089;
        public static final int btn_nogroupcreator_cancel=0x7f0c001f;
        public static final int btn_nogroupcreator_creator=0x7f0c001d;
        public static final int btn_nogroupcreator_exit=0x7f0c001e;
        public static final int btn_okrename=0x7f0c0076;
        public static final int btn_out=0x7f0c009d;
        public static final int btn_photo=0x7f0c009b;
        public static final int btn_photocancel=0x7f0c00d4;
        public static final int btn_photook=0x7f0c00d3;
        public static final int btn_photoretrun=0x7f0c00d6;
        public static final int btn_phototitle=0x7f0c00d8;
        public static final int btn_pointleft=0x7f0c00bc;
        public static final int btn_pointsearch=0x7f0c00be;
        public static final int btn_pointtitle=0x7f0c00bd;
        public static final int btn_reg_manpic=0x7f0c0066;
        public static final int btn_reg_return=0x7f0c0064;
        public static final int btn_reg_submit=0x7f0c0074;
        public static final int btn_routetopoint=0x7f0c00cb;
        public static final int btn_sendmode=0x7f0c00a0;
        public static final int btn_share_title=0x7f0c00e1;
        public static final int btn_share_webmanage=0x7f0c00e2;
        public static final int btn_sharephotogally_left=0x7f0c00e0;
        public static final int btn_shareposno=0x7f0c0081;
        public static final int btn_sharepossave=0x7f0c007f;
        public static final int btn_shareposyes=0x7f0c0080;
        public static final int btn_shop=0x7f0c00c4;
        public static final int btn_sysevent_agree=0x7f0c00f5;
        public static final int btn_sysevent_delete=0x7f0c00f0;
        public static final int btn_sysevent_disagree=0x7f0c00f6;
        public static final int btn_sysevent_return=0x7f0c00ed;
        public static final int btn_target=0x7f0c009c;
        public static final int btn_title=0x7f0c009a;
        public static final int btn_traval=0x7f0c00c6;
        public static final int btn_uploadphoto=0x7f0c00d9;
        public static final int btn_web_exit=0x7f0c00eb;
        public static final int btn_web_left=0x7f0c00e8;
        public static final int btn_web_manage=0x7f0c00ea;
        public static final int btn_web_title=0x7f0c00e9;
        public static final int checkBox1=0x7f0c0052;
        public static final int checkBox10=0x7f0c0051;
        public static final int checkBox11=0x7f0c004e;
        public static final int checkBox3=0x7f0c0049;
        public static final int checkBox4=0x7f0c004a;
        public static final int checkBox5=0x7f0c004b;
        public static final int checkBox6=0x7f0c004c;
        public static final int checkBox7=0x7f0c0050;
        public static final int checkBox8=0x7f0c004f;
        public static final int checkBox9=0x7f0c004d;
        public static final int chk_ManListRow3=0x7f0c00b9;
        public static final int chk_PointListRow3=0x7f0c00d1;
        public static final int chk_dlggroupmember=0x7f0c002b;
        public static final int chk_dlgnet3ginfo=0x7f0c0047;
        public static final int chk_dlgnetgpsinfo=0x7f0c0045;
        public static final int chk_dlgnetinfo=0x7f0c0043;
        public static final int chk_dlgnetwifiinfo=0x7f0c0048;
        public static final int chk_gallyselected=0x7f0c0082;
        public static final int chk_groupmember=0x7f0c0092;
        public static final int chk_sharegally=0x7f0c00e4;
        public static final int contactsearch_listView=0x7f0c000d;
        public static final int demolast=0x7f0c0010;
        public static final int edt_Search=0x7f0c00c0;
        public static final int edt_appointment=0x7f0c0018;
        public static final int edt_chatcontent=0x7f0c00a8;
        public static final int edt_dlgmanreqnote=0x7f0c0036;
        public static final int edt_dlgsharephoto=0x7f0c007a;
        public static final int edt_groupdlg_name=0x7f0c0020;
        public static final int edt_loginpassword=0x7f0c0033;
        public static final int edt_loginphone=0x7f0c0031;
        public static final int edt_map_chat=0x7f0c00a1;
        public static final int edt_reg_confirm_code=0x7f0c0072;
        public static final int edt_reg_confirm_password=0x7f0c0070;
        public static final int edt_reg_name=0x7f0c0069;
        public static final int edt_reg_password=0x7f0c006e;
        public static final int edt_reg_phone=0x7f0c006c;
        public static final int edt_renamegally=0x7f0c0075;
        public static final int edt_sharepos=0x7f0c007d;
        public static final int edtkeyword=0x7f0c0061;
        public static final int gallery_photo=0x7f0c00db;
        public static final int imageView=0x7f0c0008;
        public static final int img_ManIcon=0x7f0c00b5;
        public static final int img_camera=0x7f0c0006;
        public static final int img_chatitemman=0x7f0c00aa;
        public static final int img_chatitemmy=0x7f0c00ad;
        public static final int img_dlggroupmember=0x7f0c0028;
        public static final int img_gallery=0x7f0c0086;
        public static final int img_gally_left=0x7f0c0087;
        public static final int img_gallyphoto=0x7f0c008b;
        public static final int img_groupmember=0x7f0c008f;
        public static final int img_phototake=0x7f0c00d2;
        public static final int img_sharegally=0x7f0c00e7;
        public static final int img_switchphoto=0x7f0c00da;
        public static final int img_toast_appointment=0x7f0c00ff;
        public static final int img_toast_bus=0x7f0c003d;
        public static final int img_toast_car=0x7f0c003e;
        public static final int img_toast_detail=0x7f0c003c;
        public static final int img_toast_exit=0x7f0c0041;
        public static final int img_toast_favorite=0x7f0c003f;
        public static final int img_toast_photo=0x7f0c00f8;
        public static final int img_toast_routeexit=0x7f0c00fb;
        public static final int img_toast_routeinfo=0x7f0c00fa;
        public static final int img_toast_routeselect=0x7f0c00f9;
        public static final int img_toast_self=0x7f0c0040;
        public static final int lay_mancontain=0x7f0c00b3;
        public static final int layout_map_title=0x7f0c0098;
        public static final int layout_map_toolbar=0x7f0c009f;
        public static final int layout_point_title=0x7f0c00bf;
        public static final int layout_toast_point=0x7f0c00fd;
        public static final int linearLayout1=0x7f0c00c8;
        public static final int list_gally=0x7f0c008a;
        public static final int list_sysevent=0x7f0c00f1;
        public static final int loadmore_layout=0x7f0c0093;
        public static final int loadmore_progress=0x7f0c0094;
        public static final int loadmore_text=0x7f0c0095;
        public static final int radio_routeselect=0x7f0c0096;
        public static final int lst_MapPoint=0x7f0c00c9;
        public static final int lst_chatcontent=0x7f0c00a6;
        public static final int lst_dlgaddgroup=0x7f0c0012;
        public static final int lst_dlggroupmember=0x7f0c0023;
        public static final int lst_group=0x7f0c008e;
        public static final int lst_manpoint=0x7f0c00b4;
        public static final int lst_sharephotogally=0x7f0c00e3;
        public static final int mSurfaceView1=0x7f0c0002;
        public static final int menu_cancelallgally=0x7f0c0103;
        public static final int menu_convertgally=0x7f0c0104;
        public static final int menu_createnew=0x7f0c0117;
        public static final int menu_defaultsetting=0x7f0c0118;
        public static final int menu_deletegally=0x7f0c0100;
        public static final int menu_deletephoto=0x7f0c0115;
        public static final int menu_group_convert=0x7f0c0106;
        public static final int menu_group_del=0x7f0c0107;
        public static final int menu_group_selall=0x7f0c0105;
        public static final int menu_main_login=0x7f0c0108;
        public static final int menu_main_myposition=0x7f0c0109;
        public static final int menu_main_setting=0x7f0c010d;
        public static final int menu_main_sharepic=0x7f0c010b;
        public static final int menu_main_sharesoft=0x7f0c010c;
        public static final int menu_main_web=0x7f0c010a;
        public static final int menu_manchat_deleteall=0x7f0c010e;
        public static final int menu_manpoint_convert=0x7f0c0110;
        public static final int menu_manpoint_del=0x7f0c0111;
        public static final int menu_manpoint_selall=0x7f0c010f;
        public static final int menu_mappoint_convert=0x7f0c0113;
        public static final int menu_mappoint_del=0x7f0c0114;
        public static final int menu_mappoint_selall=0x7f0c0112;
        public static final int menu_renamegally=0x7f0c0101;
        public static final int menu_selectallgally=0x7f0c0102;
        public static final int menu_sharephoto=0x7f0c0116;
        public static final int name=0x7f0c0009;
        public static final int number=0x7f0c000a;
        public static final int progress_man=0x7f0c00af;
        public static final int progress_photo=0x7f0c00d7;
        public static final int progress_sysevent=0x7f0c00ee;
        public static final int pull_to_refresh_image=0x7f0c00dd;
        public static final int pull_to_refresh_progress=0x7f0c00dc;
        public static final int pull_to_refresh_text=0x7f0c00de;
        public static final int pull_to_refresh_updated_at=0x7f0c00df;
        public static final int ratbar_sharepos=0x7f0c007e;
        public static final int sharemenu_cancelallgally=0x7f0c011b;
        public static final int sharemenu_convertgally=0x7f0c011c;
        public static final int sharemenu_deletegally=0x7f0c0119;
        public static final int sharemenu_selectallgally=0x7f0c011a;
        public static final int spn_routepolicy=0x7f0c003b;
        public static final int spn_routetopoint=0x7f0c00ca;
        public static final int spncity=0x7f0c005b;
        public static final int spnclass=0x7f0c005e;
        public static final int spnprivence=0x7f0c0058;
        public static final int tableLayout1=0x7f0c0055;
        public static final int tableRow1=0x7f0c0056;
        public static final int tableRow2=0x7f0c006a;
        public static final int tableRow3=0x7f0c0059;
        public static final int tableRow4=0x7f0c005c;
        public static final int tableRow5=0x7f0c005f;
        public static final int textView1=0x7f0c0057;
        public static final int textView2=0x7f0c005a;
        public static final int textView3=0x7f0c005d;
        public static final int textView4=0x7f0c0060;
        public static final int titlebar_photo=0x7f0c00d5;
        public static final int txt_ManListName=0x7f0c00b7;
        public static final int txt_ManListNumber=0x7f0c00b8;
        public static final int txt_ManListRow1=0x7f0c00b6;
        public static final int txt_PointAddress=0x7f0c00d0;
        public static final int txt_PointListRow1=0x7f0c00ce;
        public static final int txt_PointName=0x7f0c00cf;
        public static final int txt_accessreg=0x7f0c002d;
        public static final int txt_appointment=0x7f0c0017;
        public static final int txt_chatitemcontent=0x7f0c00ac;
        public static final int txt_chatitemdate=0x7f0c00ab;
        public static final int txt_chatname=0x7f0c00a5;
        public static final int txt_dlgaddgroup_mobil=0x7f0c0016;
        public static final int txt_dlgaddgroup_name=0x7f0c0015;
        public static final int txt_dlgchangegroup=0x7f0c001c;
        public static final int txt_dlggpsinfo=0x7f0c0044;
        public static final int txt_dlggroupmembername=0x7f0c0029;
        public static final int txt_dlggroupmemberphone=0x7f0c002a;
        public static final int txt_dlgmanreq=0x7f0c0035;
        public static final int txt_dlgnetinfo=0x7f0c0042;
        public static final int txt_dlgrouteinfo=0x7f0c0078;
        public static final int txt_gallyitem_count=0x7f0c0085;
        public static final int txt_gallyitem_date=0x7f0c0083;
        public static final int txt_gallyitem_desc=0x7f0c0084;
        public static final int txt_get_confirm_code=0x7f0c0073;
        public static final int txt_groupmembername=0x7f0c0090;
        public static final int txt_groupmemberphone=0x7f0c0091;
        public static final int txt_grouptitle=0x7f0c008d;
        public static final int txt_login_cancel=0x7f0c002f;
        public static final int txt_login_cancel_introduce=0x7f0c002e;
        public static final int txt_loginpassword=0x7f0c0032;
        public static final int txt_loginphone=0x7f0c0030;
        public static final int txt_manintroduce=0x7f0c00b2;
        public static final int txt_mantoast=0x7f0c00bb;
        public static final int txt_mantoastname=0x7f0c00ba;
        public static final int txt_pointinfo=0x7f0c0039;
        public static final int txt_pointphone=0x7f0c003a;
        public static final int txt_reg_confirm_code=0x7f0c0071;
        public static final int txt_reg_confirm_password=0x7f0c006f;
        public static final int txt_reg_descript=0x7f0c0067;
        public static final int txt_reg_name=0x7f0c0068;
        public static final int txt_reg_password=0x7f0c006d;
        public static final int txt_reg_phone=0x7f0c006b;
        public static final int txt_reg_title=0x7f0c0065;
        public static final int txt_regintroduce=0x7f0c002c;
        public static final int txt_routeselect=0x7f0c0097;
        public static final int txt_sharegally_note=0x7f0c00e6;
        public static final int txt_sharegally_title=0x7f0c00e5;
        public static final int txt_sysevent_content=0x7f0c00f4;
        public static final int txt_sysevent_name=0x7f0c00f2;
        public static final int txt_sysevent_title=0x7f0c00ef;
        public static final int txt_sysevent_type=0x7f0c00f3;
        public static final int txt_toast_photo_man=0x7f0c00f7;
        public static final int txt_toast_point=0x7f0c00fe;
        public static final int txt_toast_route=0x7f0c00fc;
        public static final int viewPages=0x7f0c000e;
        public static final int viewPoints=0x7f0c000f;
        public static final int web_advise=0x7f0c0000;
        public static final int web_sharephoto=0x7f0c00ec;
    }
    public static final class layout {
        public static final int adviseshow=0x7f030000;
        public static final int cameramain=0x7f030001;
        public static final int contactlistitem=0x7f030002;
        public static final int contactsearch=0x7f030003;
        public static final int demoshow=0x7f030004;
        public static final int demoshow01=0x7f030005;
        public static final int demoshow02=0x7f030006;
        public static final int demoshow03=0x7f030007;
        public static final int demoshow04=0x7f030008;
        public static final int dlgaddtogroup=0x7f030009;
        public static final int dlgaddtogroupitem=0x7f03000a;
        public static final int dlgappointment=0x7f03000b;
        public static final int dlgchangegroupcreator=0x7f03000c;
        public static final int dlggroupaction=0x7f03000d;
        public static final int dlggroupmember=0x7f03000e;
        public static final int dlggroupmemberitem=0x7f03000f;
        public static final int dlgloginpassword=0x7f030010;
        public static final int dlgmanreqpos=0x7f030011;
        public static final int dlgmappointact=0x7f030012;
        public static final int dlgnetinfo=0x7f030013;
        public static final int dlgnetset=0x7f030014;
        public static final int dlgoverlayselect=0x7f030015;
        public static final int dlgpointsearch=0x7f030016;
        public static final int dlgreg=0x7f030017;
        public static final int dlgrenamegally=0x7f030018;
        public static final int dlgrouteinfo=0x7f030019;
        public static final int dlgsharephoto=0x7f03001a;
        public static final int dlgsharepos=0x7f03001b;
        public static final int gallyitems=0x7f03001c;
        public static final int gallymain=0x7f03001d;
        public static final int gallyphotos=0x7f03001e;
        public static final int groupmember=0x7f03001f;
        public static final int groupmemberitem=0x7f030020;
        public static final int loadmore_footer=0x7f030021;
        public static final int lstroutesel=0x7f030022;
        public static final int main=0x7f030023;
        public static final int manchat=0x7f030024;
        public static final int manchatmanitem=0x7f030025;
        public static final int manchatmyitem=0x7f030026;
        public static final int manpoint=0x7f030027;
        public static final int manpointlist=0x7f030028;
        public static final int mantoast=0x7f030029;
        public static final int mappoint=0x7f03002a;
        public static final int mappointactdia=0x7f03002b;
        public static final int mappointlist=0x7f03002c;
        public static final int mytoast=0x7f03002d;
        public static final int photoaction=0x7f03002e;
        public static final int photoshow=0x7f03002f;
        public static final int photoshowitem=0x7f030030;
        public static final int pull_to_refresh_header=0x7f030031;
        public static final int sharephotogally=0x7f030032;
        public static final int sharephotogallyitems=0x7f030033;
        public static final int sharephotowap=0x7f030034;
        public static final int sysevent=0x7f030035;
        public static final int syseventitem=0x7f030036;
        public static final int toastphoto=0x7f030037;
        public static final int toastroute=0x7f030038;
        public static final int toastshow=0x7f030039;
    }
    public static final class menu {
        public static final int gally_menu=0x7f0b0000;
        public static final int groupmember_menu=0x7f0b0001;
        public static final int main_menu=0x7f0b0002;
        public static final int manchat_menu=0x7f0b0003;
        public static final int manpoint_menu=0x7f0b0004;
        public static final int mappoint_menu=0x7f0b0005;
        public static final int photoshow_menu=0x7f0b0006;
        public static final int setting_menu=0x7f0b0007;
        public static final int sharegally_menu=0x7f0b0008;
    }
    public static final class raw {
        public static final int dingdong=0x7f060000;
    }
    public static final class string {

        public static final int acceptreqaddfriend=0x7f0a00a2;

        public static final int acceptreqintogroup=0x7f0a0099;

        public static final int acceptreqtraval=0x7f0a009d;

        public static final int add_exist_group_fail=0x7f0a00d2;

        public static final int add_exist_group_success=0x7f0a00d1;

        public static final int add_group=0x7f0a00ce;

        public static final int add_group_fail=0x7f0a00d0;

        public static final int add_group_had=0x7f0a00d3;

        public static final int add_group_success=0x7f0a00cf;

        public static final int advsearch=0x7f0a0013;

        public static final int agree=0x7f0a00df;

        public static final int all_city=0x7f0a0107;

        public static final int allsysevent=0x7f0a00e4;

        public static final int app_name=0x7f0a0001;

        public static final int appointment_friend=0x7f0a00fb;

        public static final int appointment_note=0x7f0a00fc;

        public static final int appointment_position=0x7f0a0106;

        public static final int appointment_sent_fail=0x7f0a0105;

        public static final int appointment_sent_ok=0x7f0a0104;

        public static final int arrive=0x7f0a0103;

        public static final int auto_start_gps=0x7f0a00c1;

        public static final int autonote=0x7f0a0091;

        public static final int autosearchpoint=0x7f0a002c;

        public static final int btn_addfriend=0x7f0a0004;

        public static final int btn_dest=0x7f0a0003;

        public static final int btn_return=0x7f0a0002;

        public static final int busroute=0x7f0a0034;

        public static final int cancel=0x7f0a0009;

        public static final int cancel_all=0x7f0a003e;

        public static final int cancel_track=0x7f0a00f4;

        public static final int cancelallposition=0x7f0a0089;

        public static final int cancelposition=0x7f0a0088;

        public static final int cancelposition_success=0x7f0a008a;

        public static final int cannot_deletecreator=0x7f0a00db;

        public static final int carroute=0x7f0a0035;

        public static final int chat=0x7f0a0021;

        public static final int chataction=0x7f0a00ac;

        public static final int chatgroup=0x7f0a00a7;

        public static final int city=0x7f0a000f;

        public static final int classly=0x7f0a0010;

        public static final int close=0x7f0a000b;

        public static final int confirm_code=0x7f0a005e;

        public static final int confirmpassword=0x7f0a0076;

        public static final int convert_sel=0x7f0a0040;

        public static final int copyfinish=0x7f0a00ad;

        public static final int create_gallery=0x7f0a00f1;

        public static final int create_new_gallery=0x7f0a00b9;

        public static final int debus=0x7f0a0102;

        public static final int default_setting=0x7f0a00c6;

        public static final int delete=0x7f0a0041;

        public static final int delete_all=0x7f0a0042;

        public static final int deletegally=0x7f0a00b7;

        public static final int deletephoto=0x7f0a00b6;

        public static final int delgroupdia_message=0x7f0a00d8;

        public static final int delgroupmemberdia_message=0x7f0a00da;

        public static final int devicenotlogin=0x7f0a00aa;

        public static final int directgauge=0x7f0a002a;

        public static final int disagree=0x7f0a00e0;

        public static final int dlg_deletegally=0x7f0a00bb;

        public static final int dlg_deletesharephoto=0x7f0a00bc;

        public static final int dlg_group_add=0x7f0a00cb;

        public static final int dlg_group_inputname=0x7f0a00cd;

        public static final int dlg_group_search=0x7f0a00cc;

        public static final int dlg_group_title=0x7f0a00ca;

        public static final int dlg_nogroupcreator_cancel=0x7f0a011d;

        public static final int dlg_nogroupcreator_creator=0x7f0a011b;

        public static final int dlg_nogroupcreator_descript=0x7f0a011a;

        public static final int dlg_nogroupcreator_exit=0x7f0a011c;

        public static final int dlg_nogroupcreator_title=0x7f0a0119;

        public static final int dlggpscheck=0x7f0a0052;

        public static final int dlggpsdescription=0x7f0a004f;

        public static final int dlgnet3gcheck=0x7f0a0050;

        public static final int dlgnetcheck=0x7f0a0053;

        public static final int dlgnetdescription=0x7f0a004e;

        public static final int dlgnetwificheck=0x7f0a0051;

        public static final int drivegauge=0x7f0a002b;

        public static final int err_nosd=0x7f0a00b0;

        public static final int err_savesyscamera=0x7f0a010f;

        public static final int error_groupname=0x7f0a00e5;

        public static final int errorconfirmpass=0x7f0a006c;

        public static final int exit=0x7f0a010d;

        public static final int exitdia_message=0x7f0a000d;

        public static final int fail_reqintogroup=0x7f0a00d6;

        public static final int failtravalreq=0x7f0a00a9;

        public static final int favority=0x7f0a001f;

        public static final int favoritypoint=0x7f0a002d;

        public static final int friendaction=0x7f0a007f;

        public static final int friendphotopoint=0x7f0a0032;

        public static final int getMapAuthorKey=0x7f0a010e;

        public static final int get_confirm_code=0x7f0a005c;

        public static final int go_myposition=0x7f0a0044;

        public static final int goback=0x7f0a000a;

        public static final int gotodes=0x7f0a0023;

        public static final int groupaction=0x7f0a0080;

        public static final int had_reqintogroup=0x7f0a00d7;

        public static final int hasregnumber=0x7f0a0078;

        public static final int hello=0x7f0a0000;

        public static final int ignore=0x7f0a0069;

        public static final int inputpassword=0x7f0a006a;

        public static final int into_mapview=0x7f0a0049;

        public static final int isaccept=0x7f0a00a5;

        public static final int isaddfriend=0x7f0a00a6;

        public static final int keyword=0x7f0a0011;

        public static final int load_next_gally=0x7f0a00b1;

        public static final int load_photo=0x7f0a00bf;

        public static final int load_prev_gally=0x7f0a00b2;

        public static final int loading_label=0x7f0a0112;

        public static final int loadmore_label=0x7f0a0111;

        public static final int login=0x7f0a0067;

        public static final int login_cancel=0x7f0a0063;

        public static final int login_cancel_introduce=0x7f0a0062;

        public static final int login_hint_phone=0x7f0a005d;

        public static final int login_introduce=0x7f0a0064;

        public static final int login_okreg=0x7f0a0071;

        public static final int login_okreg_refresh=0x7f0a0072;

        public static final int login_phone=0x7f0a0065;

        public static final int logininputblank=0x7f0a0077;

        public static final int loginnumbererror=0x7f0a0074;

        public static final int loginoffline=0x7f0a006d;

        public static final int loginokimsi=0x7f0a006e;

        public static final int loginokpassword=0x7f0a006f;

        public static final int loginokregimsi=0x7f0a0070;

        public static final int loginpassworderror=0x7f0a0075;

        public static final int manlist_introduce=0x7f0a0054;

        public static final int map_title_appointment=0x7f0a00ee;

        public static final int map_title_favorite=0x7f0a00eb;

        public static final int map_title_friend=0x7f0a00ec;

        public static final int map_title_search=0x7f0a00ea;

        public static final int map_title_sys=0x7f0a00ed;

        public static final int memberaction=0x7f0a00dc;

        public static final int mesendtohe=0x7f0a0090;

        public static final int meter=0x7f0a00fe;

        public static final int moreerrcount=0x7f0a0079;

        public static final int myphotopoint=0x7f0a0031;

        public static final int netchangeoffline=0x7f0a007c;

        public static final int netchangeonline=0x7f0a007b;

        public static final int netsetting=0x7f0a004b;

        public static final int newsysevent=0x7f0a00e3;

        public static final int no=0x7f0a0007;

        public static final int no_appointment_friend=0x7f0a00fa;

        public static final int no_found_gally=0x7f0a00b3;

        public static final int nosearchtext_diamessage=0x7f0a0015;

        public static final int notarget_point=0x7f0a00f6;

        public static final int noteaddfriend=0x7f0a0093;

        public static final int noteerror=0x7f0a0083;

        public static final int notemsg=0x7f0a00ab;

        public static final int notereqtraval=0x7f0a0094;

        public static final int notetraval=0x7f0a0092;

        public static final int notgroupcreator=0x7f0a00d9;

        public static final int notify_action_event=0x7f0a00e7;

        public static final int notify_new_event=0x7f0a00e6;

        public static final int ok=0x7f0a0008;

        public static final int oversession=0x7f0a0109;

        public static final int oversession_autologin=0x7f0a0108;

        public static final int password=0x7f0a006b;

        public static final int peoplepoint=0x7f0a002e;

        public static final int phonecall=0x7f0a0022;

        public static final int photoaction=0x7f0a00b5;

        public static final int pleaseselman=0x7f0a008f;

        public static final int privence=0x7f0a000e;

        public static final int pull_to_refresh_endpage=0x7f0a0117;

        public static final int pull_to_refresh_pull_label=0x7f0a0115;

        public static final int pull_to_refresh_refreshing_label=0x7f0a0116;

        public static final int pull_to_refresh_release_label=0x7f0a0114;

        public static final int pull_to_refresh_tap_label=0x7f0a0113;

        public static final int pullintogroup=0x7f0a009a;

        public static final int recolculate_route=0x7f0a0047;

        public static final int recommandfriend=0x7f0a0030;

        public static final int recommandsys=0x7f0a002f;

        public static final int refusereqaddfriend=0x7f0a00a3;

        public static final int refusereqintogroup=0x7f0a009b;

        public static final int refusereqtraval=0x7f0a009e;

        public static final int reg_access=0x7f0a0061;

        public static final int reg_confirm_code=0x7f0a005b;

        public static final int reg_confirm_password=0x7f0a005a;

        public static final int reg_descript=0x7f0a0056;

        public static final int reg_error_confirmcode=0x7f0a007a;

        public static final int reg_hint_name=0x7f0a0058;

        public static final int reg_introduce=0x7f0a0060;

        public static final int reg_name=0x7f0a0057;

        public static final int reg_need_phone=0x7f0a0066;

        public static final int reg_password=0x7f0a0059;

        public static final int reg_title=0x7f0a0055;

        public static final int registration=0x7f0a0068;

        public static final int renamegally=0x7f0a00b8;

        public static final int reqaddfriend=0x7f0a00a0;

        public static final int reqaddfriendsend=0x7f0a00a1;

        public static final int reqchat=0x7f0a009f;

        public static final int reqintogroup=0x7f0a0096;

        public static final int reqintogroup_chat=0x7f0a0098;

        public static final int reqtraval=0x7f0a009c;

        public static final int reqtravalall=0x7f0a00a4;

        public static final int request=0x7f0a0095;

        public static final int returntologin=0x7f0a0082;

        public static final int rideby=0x7f0a00ff;
        
        public static final int station=0x7f0a0101;

        public static final int through=0x7f0a0100;
        
        public static final int route=0x7f0a0033;

        public static final int route_nextstep=0x7f0a003a;

        public static final int routeinfo=0x7f0a003c;

        public static final int routeplan=0x7f0a00fd;

        public static final int runbackup=0x7f0a010c;

        public static final int save=0x7f0a000c;

        public static final int savephoto=0x7f0a00ae;

        public static final int savephotofail=0x7f0a00af;

        public static final int search=0x7f0a0012;

        public static final int search_bank=0x7f0a001a;

        public static final int search_eat=0x7f0a0016;

        public static final int search_error=0x7f0a001b;

        public static final int search_group_fail=0x7f0a00d4;

        public static final int search_hotal=0x7f0a0017;

        public static final int search_nodetail=0x7f0a001d;

        public static final int search_ok=0x7f0a001c;

        public static final int search_shop=0x7f0a0018;

        public static final int search_traval=0x7f0a0019;

        public static final int select_all=0x7f0a003d;

        public static final int select_friend=0x7f0a00f9;

        public static final int select_valid=0x7f0a003f;

        public static final int selectedoverlay=0x7f0a0029;

        public static final int selectedpoint=0x7f0a001e;

        public static final int selectman=0x7f0a0085;

        public static final int selecttraffic=0x7f0a0024;

        public static final int selrouteplan=0x7f0a003b;

        public static final int send=0x7f0a0086;

        public static final int send_regcode_fail=0x7f0a010b;

        public static final int send_regcode_ok=0x7f0a010a;

        public static final int sendcall=0x7f0a008b;

        public static final int sendgoto=0x7f0a008d;

        public static final int sendposition=0x7f0a0087;

        public static final int sendreqintogroup=0x7f0a0097;

        public static final int sendtoall=0x7f0a008e;

        public static final int sendvoice=0x7f0a008c;

        public static final int set_auto_show_layer=0x7f0a00c5;

        public static final int set_compass_level=0x7f0a00e8;

        public static final int set_compass_setting=0x7f0a00e9;

        public static final int set_event_webreq=0x7f0a00c4;

        public static final int set_net_setting=0x7f0a00c0;

        public static final int set_position_webreq=0x7f0a00c3;

        public static final int set_web_req=0x7f0a00c2;

        public static final int setting=0x7f0a004c;

        public static final int share=0x7f0a0020;

        public static final int share_photo=0x7f0a00ba;

        public static final int share_photo_no=0x7f0a00be;

        public static final int share_photo_ok=0x7f0a00bd;

        public static final int share_position=0x7f0a0025;

        public static final int share_position_false=0x7f0a0028;

        public static final int share_position_note=0x7f0a0026;

        public static final int share_position_ok=0x7f0a0027;

        public static final int sharephoto_note=0x7f0a00f3;

        public static final int sharepic_manage=0x7f0a0046;

        public static final int sharesoft=0x7f0a004a;

        public static final int smsintrocontent=0x7f0a0081;

        public static final int smsintroduce=0x7f0a007e;

        public static final int smsnotify=0x7f0a007d;

        public static final int start_navigate=0x7f0a0048;

        public static final int start_track=0x7f0a00f5;

        public static final int success_reqintogroup=0x7f0a00d5;

        public static final int successasgroupcerator=0x7f0a011e;

        public static final int succestravalreq=0x7f0a00a8;

        public static final int systemmobil=0x7f0a00de;

        public static final int systemname=0x7f0a00dd;

        public static final int title_contact=0x7f0a00f2;

        public static final int title_gally=0x7f0a00c7;

        public static final int title_manpoint=0x7f0a0043;

        public static final int title_mappoint=0x7f0a0014;

        public static final int title_mapview=0x7f0a0005;

        public static final int title_photo=0x7f0a00b4;

        public static final int title_sharephotos=0x7f0a00c8;

        public static final int title_web=0x7f0a00c9;

        public static final int toast_save_fail=0x7f0a0039;

        public static final int toast_save_finish=0x7f0a0038;

        public static final int toast_search_waitting=0x7f0a0037;

        public static final int unknow_web_error=0x7f0a0120;

        public static final int updatephototoweb=0x7f0a0110;

        public static final int wait_confirmcode=0x7f0a005f;

        public static final int wait_save_photo=0x7f0a00f8;

        public static final int wait_search_group=0x7f0a011f;

        public static final int wait_show_cater=0x7f0a00f0;

        public static final int wait_show_hyper=0x7f0a00ef;

        public static final int waitlogin=0x7f0a0073;

        public static final int waitsend=0x7f0a00f7;

        public static final int waittingresponse=0x7f0a0084;

        public static final int walkroute=0x7f0a0036;

        public static final int web_manage=0x7f0a0045;

        public static final int web_noapproval=0x7f0a0118;

        public static final int web_url=0x7f0a004d;

        public static final int webreturnno=0x7f0a00e2;

        public static final int webreturnok=0x7f0a00e1;

        public static final int yes=0x7f0a0006;
    }
    public static final class style {
        public static final int FirstButtonStyle=0x7f080001;
        public static final int FirstDialogStyle=0x7f080004;
        public static final int FirstPopupStyle=0x7f080002;
        public static final int FirstRatingBarStyle=0x7f080003;
        public static final int FirstTheme=0x7f080000;
    }
    public static final class styleable {
        public static final int[] Gallery={
            0x0101004c
        };
        public static final int Gallery_android_galleryItemBackground=0x0;
    }
    public static final class xml {
        public static final int setpreference=0x7f050000;
    }
}
