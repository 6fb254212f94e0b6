package cn.seltedex.ubibot_mini_android;

public final class R {
  private R() {
  }

  public static final class attr {
    public static int appWidgetInnerRadius = 2130837506;

    public static int appWidgetPadding = 2130837507;

    public static int appWidgetRadius = 2130837508;

    private attr() {
    }
  }

  public static final class color {
    public static int black = 2130968578;

    public static int gray = 2130968620;

    public static int green_500 = 2130968621;

    public static int ic_launcher_background = 2130968622;

    public static int light_blue_200 = 2130968623;

    public static int light_blue_50 = 2130968624;

    public static int light_blue_500 = 2130968625;

    public static int light_blue_600 = 2130968626;

    public static int light_blue_900 = 2130968627;

    public static int purple_200 = 2130968630;

    public static int purple_500 = 2130968631;

    public static int purple_700 = 2130968632;

    public static int red_500 = 2130968633;

    public static int teal_200 = 2130968634;

    public static int teal_700 = 2130968635;

    public static int white = 2130968638;

    private color() {
    }
  }

  public static final class dimen {
    public static int widget_margin = 2131034134;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int ic_baseline_refresh_24 = 2131099676;

    public static int ic_chevron_left_24 = 2131099683;

    public static int ic_chevron_right_24 = 2131099684;

    public static int ic_launcher_foreground = 2131099685;

    public static int ic_list_24 = 2131099686;

    public static int ic_person_24 = 2131099687;

    public static int ic_sensors_24 = 2131099688;

    public static int ic_show_chart_24 = 2131099689;

    public static int login_background_portrait = 2131099690;

    public static int logo_anim_test = 2131099691;

    public static int logo_landscape = 2131099692;

    public static int logo_no_bg = 2131099693;

    public static int logo_portrait = 2131099694;

    public static int logo_rounded = 2131099695;

    public static int u_1 = 2131099708;

    public static int u_10 = 2131099709;

    public static int u_1000 = 2131099710;

    public static int u_1001 = 2131099711;

    public static int u_1002 = 2131099712;

    public static int u_1003 = 2131099713;

    public static int u_1004 = 2131099714;

    public static int u_1005 = 2131099715;

    public static int u_1006 = 2131099716;

    public static int u_101 = 2131099717;

    public static int u_102 = 2131099718;

    public static int u_103 = 2131099719;

    public static int u_104 = 2131099720;

    public static int u_105 = 2131099721;

    public static int u_106 = 2131099722;

    public static int u_107 = 2131099723;

    public static int u_108 = 2131099724;

    public static int u_11 = 2131099725;

    public static int u_12 = 2131099726;

    public static int u_13 = 2131099727;

    public static int u_14 = 2131099728;

    public static int u_15 = 2131099729;

    public static int u_20 = 2131099730;

    public static int u_21 = 2131099731;

    public static int u_22 = 2131099732;

    public static int u_23 = 2131099733;

    public static int u_3 = 2131099734;

    public static int u_30 = 2131099735;

    public static int u_31 = 2131099736;

    public static int u_4 = 2131099737;

    public static int u_41 = 2131099738;

    public static int u_5 = 2131099739;

    public static int u_51 = 2131099740;

    public static int u_510 = 2131099741;

    public static int u_511 = 2131099742;

    public static int u_512 = 2131099743;

    public static int u_513 = 2131099744;

    public static int u_514 = 2131099745;

    public static int u_515 = 2131099746;

    public static int u_516 = 2131099747;

    public static int u_517 = 2131099748;

    public static int u_518 = 2131099749;

    public static int u_519 = 2131099750;

    public static int u_52 = 2131099751;

    public static int u_520 = 2131099752;

    public static int u_521 = 2131099753;

    public static int u_522 = 2131099754;

    public static int u_523 = 2131099755;

    public static int u_53 = 2131099756;

    public static int u_54 = 2131099757;

    public static int u_55 = 2131099758;

    public static int u_56 = 2131099759;

    public static int u_57 = 2131099760;

    public static int u_58 = 2131099761;

    public static int u_59 = 2131099762;

    public static int u_6 = 2131099763;

    public static int u_60 = 2131099764;

    public static int u_61 = 2131099765;

    public static int u_62 = 2131099766;

    public static int u_63 = 2131099767;

    public static int u_64 = 2131099768;

    public static int u_65 = 2131099769;

    public static int u_66 = 2131099770;

    public static int u_67 = 2131099771;

    public static int u_68 = 2131099772;

    public static int u_69 = 2131099773;

    public static int u_7 = 2131099774;

    public static int u_70 = 2131099775;

    public static int u_71 = 2131099776;

    public static int u_72 = 2131099777;

    public static int u_73 = 2131099778;

    public static int u_8 = 2131099779;

    public static int u_80 = 2131099780;

    public static int u_81 = 2131099781;

    public static int u_82 = 2131099782;

    public static int u_9 = 2131099783;

    public static int u_default = 2131099784;

    public static int ubibot_connect_app_icon = 2131099785;

    public static int ubibot_widget_android_preview = 2131099786;

    public static int ubibot_widget_background_bottom = 2131099787;

    public static int ubibot_widget_background_top = 2131099788;

    private drawable() {
    }
  }

  public static final class id {
    public static int add_button = 2131165222;

    public static int appwidget_text = 2131165224;

    public static int counter = 2131165325;

    public static int goal = 2131165333;

    public static int reset = 2131165355;

    private id() {
    }
  }

  public static final class layout {
    public static int ubi_app_widget_configure = 2131362923;

    public static int ubi_app_widget_loading = 2131362924;

    public static int ubi_app_widget_preview = 2131362925;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131427328;

    public static int ic_launcher_round = 2131427329;

    private mipmap() {
    }
  }

  public static final class string {
    public static int add_widget = 2131558400;

    public static int app_name = 2131558402;

    public static int app_widget_description = 2131558403;

    public static int bottomSheet_btn_cancel = 2131558404;

    public static int bottomSheet_btn_close = 2131558405;

    public static int bottomSheet_btn_ok = 2131558406;

    public static int change_region_title = 2131558418;

    public static int channelFieldValue_Detected = 2131558419;

    public static int channelFieldValue_Off = 2131558420;

    public static int channelFieldValue_On = 2131558421;

    public static int channelFieldValue_Undetected = 2131558422;

    public static int channelInfoUi_label_channelId = 2131558423;

    public static int channelInfoUi_label_channelInfo = 2131558424;

    public static int channelInfoUi_label_channelName = 2131558425;

    public static int channelInfoUi_label_firmware = 2131558426;

    public static int channelInfoUi_label_sensorsInfo = 2131558427;

    public static int channelViewUi_label_charts = 2131558428;

    public static int channelViewUi_label_info = 2131558429;

    public static int channelsListRowUi_label_loadingFields = 2131558430;

    public static int channelsListRowUi_label_noFields = 2131558431;

    public static int channelsListUi_title_myChannels = 2131558432;

    public static int configure = 2131558436;

    public static int confirm_btn_cancel = 2131558437;

    public static int error_AuthInfoEmpty = 2131558473;

    public static int error_InvalidAuthentication = 2131558474;

    public static int error_InvalidChannel = 2131558475;

    public static int error_InvalidInput = 2131558476;

    public static int error_InvalidParams = 2131558477;

    public static int error_ServerReturnError_forceLogOff = 2131558478;

    public static int error_ServerReturnError_invalidChannelId = 2131558479;

    public static int error_ServerReturnError_permissionDenied = 2131558480;

    public static int error_ServerReturnError_requestTooFast = 2131558481;

    public static int error_Unexpected = 2131558482;

    public static int error_WidgetWaitingForChannel = 2131558483;

    public static int loading = 2131558489;

    public static int login_btn_forgot = 2131558490;

    public static int login_btn_login = 2131558491;

    public static int login_btn_privacy = 2131558492;

    public static int login_btn_register = 2131558493;

    public static int login_label_authenticating = 2131558494;

    public static int login_label_determiningServer = 2131558495;

    public static int login_label_region = 2131558496;

    public static int login_placeholder_password = 2131558497;

    public static int login_placeholder_username = 2131558498;

    public static int meUi_btn_deleteAccount = 2131558500;

    public static int meUi_btn_okSignOut = 2131558501;

    public static int meUi_btn_privacy = 2131558502;

    public static int meUi_btn_signOut = 2131558503;

    public static int meUi_label_confirmSignOut = 2131558504;

    public static int meUi_label_email = 2131558505;

    public static int meUi_label_lastLogin = 2131558506;

    public static int meUi_label_mobile = 2131558507;

    public static int meUi_label_version = 2131558508;

    public static int termsAndPrivacy_body = 2131558523;

    public static int termsAndPrivacy_btn_agree = 2131558524;

    public static int termsAndPrivacy_btn_cancel = 2131558525;

    public static int termsAndPrivacy_link = 2131558526;

    public static int termsAndPrivacy_title = 2131558527;

    public static int ubiNavTabs_title_channels = 2131558542;

    public static int ubiNavTabs_title_me = 2131558543;

    public static int widgetConfigureUi_btn_addWidget = 2131558544;

    public static int widgetConfigureUi_label_channel = 2131558545;

    public static int widgetConfigureUi_label_empty = 2131558546;

    public static int widgetConfigureUi_label_loading = 2131558547;

    public static int widgetConfigureUi_label_widgetAdded = 2131558548;

    public static int widgetConfigureUi_title = 2131558549;

    public static int widgetUi_btn_tryAgain = 2131558550;

    public static int widgetUi_label_offline = 2131558551;

    public static int widgetUi_label_online = 2131558552;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_UbiBotConnect = 2131623975;

    public static int Theme_UbiBotConnect_AppWidgetContainer = 2131623976;

    public static int Theme_UbiBotConnect_AppWidgetContainerParent = 2131623977;

    private style() {
    }
  }

  public static final class styleable {
    public static int[] AppWidgetAttrs = new int[] {
      2130837506, 2130837507, 2130837508
    };

    public static int AppWidgetAttrs_appWidgetInnerRadius = 0;

    public static int AppWidgetAttrs_appWidgetPadding = 1;

    public static int AppWidgetAttrs_appWidgetRadius = 2;

    private styleable() {
    }
  }

  public static final class xml {
    public static int backup_rules = 2131755008;

    public static int data_extraction_rules = 2131755009;

    public static int ubi_app_widget_info = 2131755010;

    private xml() {
    }
  }
}
