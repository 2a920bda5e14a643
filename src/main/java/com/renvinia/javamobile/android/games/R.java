package com.renvinia.javamobile.android.games;

public final class R {
  private R() {}

  public static final class anim {

    private anim() {}

    public static final int scale_slide_in_bottom = 0x7f020000;
    public static final int scale_slide_out_bottom = 0x7f020001;
    public static final int slide_in_from_bottom = 0x7f020002;
    public static final int slide_in_from_top = 0x7f020003;
    public static final int slide_in_left = 0x7f020004;
    public static final int slide_in_right = 0x7f020005;
    public static final int slide_in_up = 0x7f020006;
    public static final int slide_out_down = 0x7f020007;
    public static final int slide_out_left = 0x7f020008;
    public static final int slide_out_right = 0x7f020009;
    public static final int slide_out_to_bottom = 0x7f02000a;
    public static final int slide_out_to_top = 0x7f02000b;
  }

  public static final class color {

    private color() {}

    public static final int appColor = 0x7f05002e;
    public static final int app_primarycolor_light = 0x7f05018f;
    public static final int app_secondarycolor = 0x7f050190;
    public static final int clzLogoBackgroundViewLeftColor = 0x7f050059;
    public static final int clzLogoBackgroundViewRightColor = 0x7f05005a;
    public static final int colorAccent = 0x7f050076;
    public static final int custom_tab_content_color = 0x7f050084;
    public static final int dark_grey = 0x7f050191;
    public static final int darkdarkText = 0x7f050192;
    public static final int divider = 0x7f050193;
    public static final int divider_light = 0x7f050194;
    public static final int fast_scroller_thumb_when_dragging_color = 0x7f050195;
    public static final int fast_scroller_track_when_dragging_color = 0x7f050196;
    public static final int findValueCellBlueDark = 0x7f0500c3;
    public static final int findValueCellBlueLight = 0x7f0500c4;
    public static final int grey_darken_10 = 0x7f050197;
    public static final int js_purple_lighten_10 = 0x7f050198;
    public static final int listSectionColor = 0x7f0500da;
    public static final int orangeTint = 0x7f050199;
    public static final int recyclerViewFastScrollerThumbColor = 0x7f05018e;
    public static final int recyclerViewFastScrollerTrackColor = 0x7f05019a;
    public static final int renvinia_red = 0x7f05019b;
    public static final int teal = 0x7f05019c;
    public static final int thumb_inactive_color = 0x7f05019d;
  }

  public static final class dimen {

    private dimen() {}

    public static final int addAutoCoverSizeHeight = 0x7f060052;
    public static final int addAutoCoverSizeWidth = 0x7f060053;
    public static final int gridviewitem_height = 0x7f0600a2;
    public static final int gridviewitem_width = 0x7f0600a4;
    public static final int listviewitem_height = 0x7f0600b1;
    public static final int mainListCoverSizeHeight = 0x7f0600b2;
    public static final int mainListCoverSizeWidth = 0x7f0600b3;
    public static final int quickSearchCoverSizeHeight = 0x7f0601a0;
    public static final int quickSearchCoverSizeWidth = 0x7f0601a1;
    public static final int search_parent_result_cover_width = 0x7f0601a8;
    public static final int search_parent_result_height = 0x7f0601a9;
    public static final int searchresult_child_result_height = 0x7f0601aa;
    public static final int searchresult_no_result_height = 0x7f0601ab;
    public static final int searchresult_parent_result_height = 0x7f0601ac;
    public static final int searchresult_single_result_height = 0x7f0601ad;
    public static final int statisticsCoverSizeHeight = 0x7f0601b1;
    public static final int statisticsCoverSizeWidth = 0x7f0601b2;
    public static final int thumbnailAspectRatio = 0x7f0601b4;
    public static final int updateValueResultCoverSizeHeight = 0x7f0601d3;
    public static final int updateValueResultCoverSizeWidth = 0x7f0601d4;
  }

  public static final class drawable {

    private drawable() {}

    public static final int addauto_custom_back = 0x7f07005d;
    public static final int app_banner_blue_text = 0x7f07006d;
    public static final int app_banner_white_text = 0x7f07006e;
    public static final int baseline_star_outline_white_24 = 0x7f07030e;
    public static final int baseline_star_white_24 = 0x7f07030f;
    public static final int border_bottom = 0x7f070310;
    public static final int btn_default_disabled_focused_holo_light = 0x7f0700b2;
    public static final int btn_default_disabled_holo_light = 0x7f0700b3;
    public static final int btn_default_focused_holo_light = 0x7f0700b4;
    public static final int btn_default_holo_light = 0x7f0700b5;
    public static final int btn_default_normal_holo_light = 0x7f0700b6;
    public static final int btn_default_pressed_holo_light = 0x7f0700b7;
    public static final int close = 0x7f070311;
    public static final int clz_default_cover = 0x7f070312;
    public static final int clz_text_field_dropdown_arrow = 0x7f070313;
    public static final int completion_value_background = 0x7f0700db;
    public static final int completion_value_background_dark = 0x7f0700dc;
    public static final int content_responder_selection_rounded_background = 0x7f070314;
    public static final int content_responder_selection_rounded_background_selected = 0x7f070315;
    public static final int cover_none = 0x7f070316;
    public static final int cover_placeholder_front = 0x7f070317;
    public static final int cover_placeholder_thumb = 0x7f070318;
    public static final int default_listcover = 0x7f070319;
    public static final int divider_horizontal_bright = 0x7f07031a;
    public static final int edit_layout_selector = 0x7f0700f0;
    public static final int findvalue_logos = 0x7f07010b;
    public static final int gameposterplaceholder = 0x7f07031b;
    public static final int grey_cell_rounded_background = 0x7f07031c;
    public static final int grid_cell_background_ttl = 0x7f07031d;
    public static final int highlighted_cell_rounded_background = 0x7f07031e;
    public static final int ic_add_photo = 0x7f07031f;
    public static final int ic_addbynfc96 = 0x7f070117;
    public static final int ic_appicon64 = 0x7f07011a;
    public static final int ic_checkmark_big38 = 0x7f07013c;
    public static final int ic_collectiontype_game24 = 0x7f070153;
    public static final int ic_collectiontype_hardware24 = 0x7f070154;
    public static final int ic_collectiontype_ttl24 = 0x7f070155;
    public static final int ic_completed24 = 0x7f070156;
    public static final int ic_launcher_background = 0x7f07019f;
    public static final int ic_launcher_foreground = 0x7f0701a0;
    public static final int ic_launcher_monochrome = 0x7f0701a2;
    public static final int ic_menu_collapse_expand = 0x7f070320;
    public static final int ic_missing_image48 = 0x7f0701ba;
    public static final int ic_notcompleted24 = 0x7f0701c4;
    public static final int ic_pricecharting = 0x7f0701d3;
    public static final int icon_format_64dd = 0x7f07021e;
    public static final int icon_format_amiga = 0x7f07021f;
    public static final int icon_format_android = 0x7f070220;
    public static final int icon_format_arcade = 0x7f070221;
    public static final int icon_format_atari = 0x7f070222;
    public static final int icon_format_atari7800 = 0x7f070223;
    public static final int icon_format_atomiswave = 0x7f070224;
    public static final int icon_format_cd_i = 0x7f070225;
    public static final int icon_format_colecovision = 0x7f070226;
    public static final int icon_format_commodore = 0x7f070227;
    public static final int icon_format_dreamcast = 0x7f070228;
    public static final int icon_format_eaplay = 0x7f070229;
    public static final int icon_format_epicgames = 0x7f07022a;
    public static final int icon_format_evercade = 0x7f07022b;
    public static final int icon_format_famicom = 0x7f07022c;
    public static final int icon_format_familycomputerdisksystem = 0x7f07022d;
    public static final int icon_format_gameboy = 0x7f07022e;
    public static final int icon_format_gameboyadvance = 0x7f07022f;
    public static final int icon_format_gameboycolor = 0x7f070230;
    public static final int icon_format_gamecube = 0x7f070231;
    public static final int icon_format_gamegear = 0x7f070232;
    public static final int icon_format_intellivision = 0x7f070233;
    public static final int icon_format_interactive3do = 0x7f070234;
    public static final int icon_format_ios = 0x7f070235;
    public static final int icon_format_jaguar = 0x7f070236;
    public static final int icon_format_linux = 0x7f070237;
    public static final int icon_format_lynx = 0x7f070238;
    public static final int icon_format_mac = 0x7f070239;
    public static final int icon_format_magnavoxodyssey = 0x7f07023a;
    public static final int icon_format_magnavoxodyssey2 = 0x7f07023b;
    public static final int icon_format_msx = 0x7f07023c;
    public static final int icon_format_msx2 = 0x7f07023d;
    public static final int icon_format_n64 = 0x7f07023e;
    public static final int icon_format_nds = 0x7f07023f;
    public static final int icon_format_neogeo = 0x7f070240;
    public static final int icon_format_neogeopocket = 0x7f070241;
    public static final int icon_format_nes = 0x7f070242;
    public static final int icon_format_new3ds = 0x7f070243;
    public static final int icon_format_ngage = 0x7f070244;
    public static final int icon_format_nintendo3ds = 0x7f070245;
    public static final int icon_format_nintendo_switch = 0x7f070246;
    public static final int icon_format_nintendo_switch2 = 0x7f070247;
    public static final int icon_format_nintendoeshop = 0x7f070248;
    public static final int icon_format_palm = 0x7f070249;
    public static final int icon_format_pcengine = 0x7f07024a;
    public static final int icon_format_ps1 = 0x7f07024b;
    public static final int icon_format_ps2 = 0x7f07024c;
    public static final int icon_format_ps3 = 0x7f07024d;
    public static final int icon_format_ps4 = 0x7f07024e;
    public static final int icon_format_ps5 = 0x7f07024f;
    public static final int icon_format_psn = 0x7f070250;
    public static final int icon_format_psp = 0x7f070251;
    public static final int icon_format_psvita = 0x7f070252;
    public static final int icon_format_saturn = 0x7f070253;
    public static final int icon_format_sega32x = 0x7f070254;
    public static final int icon_format_segacd = 0x7f070255;
    public static final int icon_format_segagenesis = 0x7f070256;
    public static final int icon_format_segamastersystem = 0x7f070257;
    public static final int icon_format_segamegadrive = 0x7f070258;
    public static final int icon_format_snes = 0x7f070259;
    public static final int icon_format_steam = 0x7f07025a;
    public static final int icon_format_turbografx = 0x7f07025b;
    public static final int icon_format_ubiplus = 0x7f07025c;
    public static final int icon_format_virtualboy = 0x7f07025d;
    public static final int icon_format_vsmile = 0x7f07025e;
    public static final int icon_format_wii = 0x7f07025f;
    public static final int icon_format_wiiu = 0x7f070260;
    public static final int icon_format_windows = 0x7f070261;
    public static final int icon_format_x360 = 0x7f070262;
    public static final int icon_format_xbox = 0x7f070263;
    public static final int icon_format_xboxgamepass = 0x7f070264;
    public static final int icon_format_xboxone = 0x7f070265;
    public static final int icon_format_xboxseriesx = 0x7f070266;
    public static final int icon_format_zxspectrum = 0x7f070267;
    public static final int icon_list_completed = 0x7f070268;
    public static final int icon_list_notcompleted = 0x7f070269;
    public static final int image_missing = 0x7f070321;
    public static final int issue_cell_background_ttl = 0x7f070322;
    public static final int issue_cell_background_ttl_dark = 0x7f070323;
    public static final int issue_cell_background_ttl_white = 0x7f070271;
    public static final int issue_not_selected = 0x7f070324;
    public static final int issue_selected = 0x7f070325;
    public static final int list_separator = 0x7f070277;
    public static final int main_menu_header_logo = 0x7f07027a;
    public static final int main_toolbar_header_image = 0x7f07027b;
    public static final int missingcoverthumbtransparent = 0x7f070326;
    public static final int no_cover = 0x7f070327;
    public static final int no_cover_image_med = 0x7f070328;
    public static final int no_photo = 0x7f070329;
    public static final int nocover_front_small = 0x7f07032a;
    public static final int pricecharting_value_background = 0x7f0702ad;
    public static final int statistics_value_block = 0x7f0702ef;
    public static final int toysearch_missing_cover = 0x7f07032b;
    public static final int toysearch_missing_loading_cover = 0x7f07032c;
    public static final int ttl_default_cover = 0x7f07032d;
    public static final int ttl_type_1 = 0x7f070307;
    public static final int ttl_type_3 = 0x7f070308;
    public static final int ttl_type_4 = 0x7f070309;
    public static final int ttl_type_5 = 0x7f07030a;
    public static final int ttl_type_6 = 0x7f07030b;
    public static final int ttl_type_8 = 0x7f07030c;
    public static final int ttl_type_9 = 0x7f07030d;
  }

  public static final class id {

    private id() {}

    public static final int AddAutoTreeBranchView = 0x7f080001;
    public static final int activityContainer = 0x7f08049b;
    public static final int addAutoAddButton = 0x7f080053;
    public static final int addAutoContent = 0x7f080054;
    public static final int addAutoRoot = 0x7f080055;
    public static final int addManuallyTextView = 0x7f080059;
    public static final int addauto_details_webview = 0x7f080064;
    public static final int addauto_platformbutton = 0x7f080065;
    public static final int addauto_scanbutton = 0x7f080066;
    public static final int addauto_searchbar1 = 0x7f080067;
    public static final int addauto_searchbutton = 0x7f080068;
    public static final int addauto_searchlistview = 0x7f080069;
    public static final int addbutton = 0x7f08006a;
    public static final int appbarlayout = 0x7f080081;
    public static final int backButton = 0x7f08008a;
    public static final int backCoverIndicator = 0x7f08008c;
    public static final int backdropImageView = 0x7f08008e;
    public static final int barchart = 0x7f080091;
    public static final int barcodeLayout = 0x7f080092;
    public static final int barcodeNotRecognizedTextView = 0x7f080093;
    public static final int barcodeRegionTextView = 0x7f080094;
    public static final int barcodeTextView = 0x7f080095;
    public static final int barrier = 0x7f080096;
    public static final int basedOn = 0x7f080097;
    public static final int bottomBar = 0x7f08009f;
    public static final int bottomBlock = 0x7f0800a0;
    public static final int bottomTextView = 0x7f0800a1;
    public static final int buttoncib = 0x7f0800b8;
    public static final int buttongraded = 0x7f0800b9;
    public static final int buttonloose = 0x7f0800ba;
    public static final int buttonna = 0x7f0800bb;
    public static final int buttonnew = 0x7f0800bc;
    public static final int cantFindTextView = 0x7f0800c2;
    public static final int cellContentRoot = 0x7f0800c8;
    public static final int checkBox = 0x7f0800d3;
    public static final int checkBoxImageView = 0x7f0800d4;
    public static final int checkPriceChartingTextView = 0x7f0800d6;
    public static final int chevronRightImageView = 0x7f0800da;
    public static final int cibValueTextView = 0x7f0800e2;
    public static final int clearButton = 0x7f0800e5;
    public static final int clearSearchTextButton = 0x7f0800e7;
    public static final int collectionStatusImageView = 0x7f0800fa;
    public static final int collectionStatusPicker = 0x7f0800fb;
    public static final int collectionStatusView = 0x7f0800fc;
    public static final int collectionTotalsDifferenceContainer = 0x7f0800fd;
    public static final int collectionTotalsDifferenceImageView = 0x7f0800fe;
    public static final int collectionTotalsDifferenceTextView = 0x7f0800ff;
    public static final int collectionTotalsNewValueTextView = 0x7f080100;
    public static final int collectionTotalsOldValueTextView = 0x7f080101;
    public static final int collectionTypeImageView = 0x7f080102;
    public static final int collectionTypeTextView = 0x7f080103;
    public static final int completenessTextView = 0x7f080109;
    public static final int confirmButton = 0x7f08010a;
    public static final int constraintLayout = 0x7f08011c;
    public static final int contentFrameLayout = 0x7f080120;
    public static final int contentLinearLayout = 0x7f080121;
    public static final int coreFragmentRoot = 0x7f08012a;
    public static final int count = 0x7f08012d;
    public static final int coverImageView = 0x7f080130;
    public static final int coverIndicatorLayout = 0x7f080131;
    public static final int coverLoadingFrameLayout = 0x7f080132;
    public static final int dateTextView = 0x7f08013f;
    public static final int deleteButton = 0x7f080149;
    public static final int design_bottom_sheet = 0x7f08049c;
    public static final int dimensionsTextView = 0x7f08015d;
    public static final int dragIndicatorImageView = 0x7f08016f;
    public static final int editButton = 0x7f08017e;
    public static final int editText = 0x7f08017f;
    public static final int editionBar = 0x7f080197;
    public static final int editionTextView = 0x7f080198;
    public static final int euButton = 0x7f0801a3;
    public static final int expandButton = 0x7f0801a6;
    public static final int familyLogoImageView = 0x7f0801b6;
    public static final int favoriteImageView = 0x7f0801ba;
    public static final int filterSegmentedControl = 0x7f0801c4;
    public static final int folderitemview_icon = 0x7f0801d6;
    public static final int folderitemview_icon_untinted = 0x7f0801d7;
    public static final int fragmentManagerLayout = 0x7f0801d8;
    public static final int frontCoverIndicator = 0x7f0801f3;
    public static final int gamePurchasePriceTextView = 0x7f0801f6;
    public static final int gameValueTextView = 0x7f0801f7;
    public static final int gradeTextView = 0x7f0801fd;
    public static final int gradedValueTextView = 0x7f0801fe;
    public static final int hardwareItemsTextView = 0x7f08020a;
    public static final int hardwarePurchasePriceTextView = 0x7f08020b;
    public static final int hasBoxCheckBox = 0x7f08020c;
    public static final int hasBoxManualLayout = 0x7f08020d;
    public static final int hasManualCheckBox = 0x7f08020f;
    public static final int hasManualTextView = 0x7f080210;
    public static final int header = 0x7f080212;
    public static final int hideOwnedButton = 0x7f080215;
    public static final int highlightView = 0x7f080218;
    public static final int iconImageView = 0x7f080225;
    public static final int image = 0x7f08022c;
    public static final int imageView = 0x7f08022e;
    public static final int index = 0x7f08023e;
    public static final int instantSearchDimmingView = 0x7f080240;
    public static final int instantSearchRecyclerView = 0x7f08049d;
    public static final int instructionsContainer = 0x7f080243;
    public static final int linearLayout = 0x7f080266;
    public static final int listview = 0x7f08049e;
    public static final int listviewitemcollectionstatus = 0x7f08026f;
    public static final int listviewitemcollectionstatus_middle = 0x7f080270;
    public static final int listviewitemcover = 0x7f080271;
    public static final int listviewitemformaticon = 0x7f080272;
    public static final int listviewitemindex = 0x7f080273;
    public static final int listviewitemindex_middle = 0x7f080274;
    public static final int listviewitemplatform = 0x7f080275;
    public static final int listviewitemseenit = 0x7f080276;
    public static final int listviewitemseenit_middle = 0x7f080277;
    public static final int listviewitemseenitstatusblock = 0x7f080278;
    public static final int listviewitemseenitstatusblock_middle = 0x7f080279;
    public static final int listviewitemsortblock = 0x7f08027a;
    public static final int listviewitemsortfield = 0x7f08027b;
    public static final int listviewitemsortimageview = 0x7f08027c;
    public static final int listviewitemtitle = 0x7f08027d;
    public static final int listviewitemyear = 0x7f08027e;
    public static final int loadingFrameLayout = 0x7f080280;
    public static final int looseValueTextView = 0x7f080288;
    public static final int messageTextView = 0x7f0802bf;
    public static final int multipleResultsFoundTextView = 0x7f0802e9;
    public static final int multipleResultsRoot = 0x7f0802ea;
    public static final int newValueContainer = 0x7f0802f1;
    public static final int newValueTextView = 0x7f0802f2;
    public static final int nfcStatusTextView = 0x7f0802f3;
    public static final int noDataView = 0x7f0802f4;
    public static final int noValueTextView = 0x7f0802f7;
    public static final int numGamesTextView = 0x7f0802fe;
    public static final int numMediaTextView = 0x7f0802ff;
    public static final int oldValueTextView = 0x7f080308;
    public static final int ownedImageView = 0x7f080316;
    public static final int ownedTextView = 0x7f080317;
    public static final int pickCollectionTextView = 0x7f08032f;
    public static final int platformButton = 0x7f080335;
    public static final int platformIcon = 0x7f080336;
    public static final int platformImageView = 0x7f080337;
    public static final int platformPicker = 0x7f080338;
    public static final int platformText = 0x7f080339;
    public static final int platformTextView = 0x7f08033a;
    public static final int priceChartingBlock = 0x7f080343;
    public static final int priceChartingCibTextView = 0x7f080344;
    public static final int priceChartingLayout = 0x7f080345;
    public static final int priceChartingTextView = 0x7f080346;
    public static final int priceChartingView = 0x7f080347;
    public static final int progressBar = 0x7f080349;
    public static final int quantityTextView = 0x7f080355;
    public static final int quickadd_collection = 0x7f08049f;
    public static final int quickadd_wishlist = 0x7f0804a0;
    public static final int recyclerView = 0x7f08035a;
    public static final int recyclerview = 0x7f08035c;
    public static final int regionBarcodeTextView = 0x7f08035d;
    public static final int regionTextView = 0x7f08035e;
    public static final int relativeLayout = 0x7f08035f;
    public static final int releaseDateTextView = 0x7f080360;
    public static final int rootContentView = 0x7f08036f;
    public static final int rootFrameLayout = 0x7f080371;
    public static final int rootLayout = 0x7f080372;
    public static final int root_framelayout = 0x7f0804a1;
    public static final int searchBar = 0x7f080387;
    public static final int searchBarMaterial = 0x7f080388;
    public static final int searchEditText = 0x7f080389;
    public static final int searchFragmentHost = 0x7f08038b;
    public static final int searchFragmentRoot = 0x7f08038c;
    public static final int searchResultRecyclerView = 0x7f08038d;
    public static final int searchResultsLayout = 0x7f08038e;
    public static final int search_listviewitem_barcode = 0x7f080397;
    public static final int search_listviewitem_checkbox = 0x7f080398;
    public static final int search_listviewitem_detail = 0x7f080399;
    public static final int search_listviewitem_numresults = 0x7f08039a;
    public static final int search_listviewitem_platformicon = 0x7f08039b;
    public static final int search_listviewitem_thumb = 0x7f08039c;
    public static final int search_listviewitem_title = 0x7f08039d;
    public static final int search_thumb = 0x7f0803a1;
    public static final int searchingForPicker = 0x7f0803a3;
    public static final int searchresults_barcode = 0x7f0803a4;
    public static final int searchresults_detail = 0x7f0804a2;
    public static final int searchresults_edition = 0x7f0803a5;
    public static final int searchresults_formaticon = 0x7f0803a6;
    public static final int searchresults_title = 0x7f0804a3;
    public static final int secondBar = 0x7f0803a7;
    public static final int segmentedControl = 0x7f0804a4;
    public static final int segmentedgroup = 0x7f0803af;
    public static final int selectionLayout = 0x7f0803b6;
    public static final int selectionView = 0x7f0803b8;
    public static final int seriesButton = 0x7f0803bb;
    public static final int seriesButtonTextView = 0x7f0803bc;
    public static final int seriesTextView = 0x7f0803bd;
    public static final int statistics_menu_update = 0x7f0803f7;
    public static final int subTypeTextView = 0x7f0803fa;
    public static final int subsubtitle = 0x7f0804a5;
    public static final int subtitle = 0x7f0804a6;
    public static final int tabLayout = 0x7f080409;
    public static final int text1 = 0x7f080426;
    public static final int text3 = 0x7f080428;
    public static final int textInputEditText = 0x7f0804a7;
    public static final int textInputLayout = 0x7f08042b;
    public static final int textView = 0x7f080430;
    public static final int thirdBar = 0x7f08043d;
    public static final int thumb = 0x7f080440;
    public static final int thumb_imageview = 0x7f080441;
    public static final int thumbnailImageView = 0x7f080442;
    public static final int title = 0x7f080444;
    public static final int titleFragmentHost = 0x7f080446;
    public static final int titleTextView = 0x7f080447;
    public static final int toolbar = 0x7f08044b;
    public static final int topBar = 0x7f08044f;
    public static final int topBarSeparator = 0x7f080451;
    public static final int topBarTextView = 0x7f080452;
    public static final int topTextView = 0x7f080454;
    public static final int totalGameValueTextView = 0x7f080455;
    public static final int totalGamesTextView = 0x7f080456;
    public static final int totalGamesUpdatedTextView = 0x7f080457;
    public static final int totalHardwareValueTextView = 0x7f080458;
    public static final int totalTtlValueTextView = 0x7f080459;
    public static final int totalValue = 0x7f08045a;
    public static final int totalValueBlock = 0x7f08045b;
    public static final int toyTextView = 0x7f08045e;
    public static final int translucentBackgroundView = 0x7f080466;
    public static final int ttlItemsTextView = 0x7f080471;
    public static final int ttlPurchasePriceTextView = 0x7f080472;
    public static final int typeButton = 0x7f080473;
    public static final int typeButtonTextView = 0x7f080474;
    public static final int updateTotalsDifferenceContainer = 0x7f08047c;
    public static final int updateTotalsDifferenceImageView = 0x7f08047d;
    public static final int updateTotalsDifferenceTextView = 0x7f08047e;
    public static final int updateTotalsNewValueTextView = 0x7f08047f;
    public static final int updateTotalsOldValueTextView = 0x7f080480;
    public static final int usButton = 0x7f080483;
    public static final int usEuSegmentedControl = 0x7f0804a8;
    public static final int valueDifferenceImageView = 0x7f080488;
    public static final int valueDifferenceTextView = 0x7f080489;
    public static final int valueLinearLayout = 0x7f08048a;
    public static final int valueTextView = 0x7f08048b;
    public static final int viewOnCovrPriceLayout = 0x7f080492;
    public static final int viewOnCovrPriceTextView = 0x7f080493;
  }

  public static final class layout {

    private layout() {}

    public static final int activity_missing_barcode_game = 0x7f0b0031;
    public static final int add_by_platform_spinner_dropdown = 0x7f0b0045;
    public static final int add_cell_by_platform = 0x7f0b0046;
    public static final int add_hardware_by_title = 0x7f0b0047;
    public static final int add_search_by_platform = 0x7f0b0048;
    public static final int add_switch_cell = 0x7f0b004a;
    public static final int add_ttl_multiple_results = 0x7f0b004b;
    public static final int addauto_barcode_pick_searchresult = 0x7f0b004d;
    public static final int addauto_barcode_pick_searchresult_cell = 0x7f0b004e;
    public static final int addauto_barcode_queue = 0x7f0b004f;
    public static final int addauto_barcode_queue_search_cell = 0x7f0b0050;
    public static final int addauto_cantfind_cell = 0x7f0b0051;
    public static final int addauto_detail_bottomsheet = 0x7f0b0053;
    public static final int addauto_detail_bottomsheet_game = 0x7f0b0054;
    public static final int addauto_detail_bottomsheet_ttl = 0x7f0b0055;
    public static final int addauto_editions = 0x7f0b0057;
    public static final int addauto_editions_card = 0x7f0b0058;
    public static final int addauto_editions_tapeditionheader = 0x7f0b0059;
    public static final int addauto_game_searchresults = 0x7f0b005a;
    public static final int addauto_searchresult_cell = 0x7f0b0061;
    public static final int addauto_title_phone = 0x7f0b0062;
    public static final int addauto_title_searchfragment = 0x7f0b0063;
    public static final int addauto_title_tablet = 0x7f0b0064;
    public static final int barcodesearch_listviewitem = 0x7f0b0067;
    public static final int btn_platform = 0x7f0b006b;
    public static final int cardview_card = 0x7f0b006c;
    public static final int cell_value_update_result = 0x7f0b0072;
    public static final int collection_cell_game = 0x7f0b007c;
    public static final int custom_title_splitter_view_horizontal = 0x7f0b0204;
    public static final int custom_title_splitter_view_vertical = 0x7f0b0205;
    public static final int edit_completeness = 0x7f0b00ab;
    public static final int edit_main_section_game = 0x7f0b0206;
    public static final int edit_main_section_hardware = 0x7f0b0207;
    public static final int edit_personal_section_game = 0x7f0b0208;
    public static final int edit_personal_section_hardware = 0x7f0b0209;
    public static final int edit_price_charting = 0x7f0b00b8;
    public static final int edit_ttl_completeness = 0x7f0b00c3;
    public static final int folderitemgroupview_platform = 0x7f0b00d5;
    public static final int fragment_add_collection_game = 0x7f0b00da;
    public static final int fragment_add_collection_game_tab = 0x7f0b00db;
    public static final int fragment_add_ttl_by_list = 0x7f0b00dd;
    public static final int fragment_add_ttl_by_list_cell = 0x7f0b00de;
    public static final int fragment_add_ttl_by_list_family = 0x7f0b00df;
    public static final int fragment_add_ttl_by_list_family_addmanually_cell = 0x7f0b00e0;
    public static final int fragment_add_ttl_by_list_family_header_cell = 0x7f0b00e1;
    public static final int fragment_add_ttl_by_list_family_toy_cell = 0x7f0b00e2;
    public static final int fragment_add_ttl_by_nfc = 0x7f0b00e3;
    public static final int fragment_add_ttl_by_nfc_multiple_cell = 0x7f0b00e4;
    public static final int fragment_addauto_byplatform_details = 0x7f0b00e5;
    public static final int fragment_addauto_bytitle_details = 0x7f0b020a;
    public static final int fragment_addauto_platform_picker = 0x7f0b00e9;
    public static final int fragment_addauto_platform_picker_divider = 0x7f0b00ea;
    public static final int fragment_addauto_platform_picker_header = 0x7f0b00eb;
    public static final int fragment_addauto_platform_picker_platform_cell = 0x7f0b00ec;
    public static final int fragment_addbyplatform_region_picker = 0x7f0b00ee;
    public static final int fragment_barcodesearch = 0x7f0b00f4;
    public static final int fragment_core_add_by_barcode = 0x7f0b0100;
    public static final int fragment_core_add_by_platform = 0x7f0b0101;
    public static final int fragment_core_add_by_title = 0x7f0b0102;
    public static final int fragment_core_bottombar_eu_us_toggle = 0x7f0b0104;
    public static final int fragment_find_value_barcode = 0x7f0b010a;
    public static final int fragment_find_value_barcode_multiple = 0x7f0b010b;
    public static final int fragment_find_value_detail_sheet = 0x7f0b010c;
    public static final int fragment_find_value_searchfragment = 0x7f0b010d;
    public static final int fragment_find_value_title = 0x7f0b010e;
    public static final int fragment_main_collection_picker = 0x7f0b011c;
    public static final int fragment_main_collection_picker_cell = 0x7f0b011d;
    public static final int fragment_main_create_new_collection = 0x7f0b011e;
    public static final int fragment_pick_media_cover = 0x7f0b012e;
    public static final int fragment_statistics = 0x7f0b0137;
    public static final int fragment_titlesearch = 0x7f0b013b;
    public static final int fragment_value_update_report = 0x7f0b013d;
    public static final int gameplatform_picker = 0x7f0b020b;
    public static final int gameplatformpicker_listitem = 0x7f0b020c;
    public static final int gameplatformpicker_sectionitem = 0x7f0b020d;
    public static final int instant_search_item = 0x7f0b0147;
    public static final int listviewitem_normal = 0x7f0b0156;
    public static final int listviewitem_with_value = 0x7f0b0157;
    public static final int lookupitempicker_listitem_platform = 0x7f0b015a;
    public static final int managepicklists_listitem_platform = 0x7f0b0168;
    public static final int missing_barcode_cantfind_cell = 0x7f0b0179;
    public static final int missing_barcode_confirm = 0x7f0b017a;
    public static final int missing_barcode_pickcover_cantfind_cell = 0x7f0b017b;
    public static final int missing_barcode_pickcover_cell = 0x7f0b017c;
    public static final int missing_barcode_searchresult_cell = 0x7f0b017d;
    public static final int multiplevaluepicker_platform_listitem = 0x7f0b020f;
    public static final int onboarding_edgepointer_bottomright = 0x7f0b0210;
    public static final int options_with_search_cell = 0x7f0b01a2;
    public static final int options_with_search_fragment = 0x7f0b01a3;
    public static final int platformbutton = 0x7f0b01a6;
    public static final int quicksearch_item = 0x7f0b01bb;
    public static final int search_childresult = 0x7f0b01bf;
    public static final int search_listviewitem = 0x7f0b01c0;
    public static final int search_noresults = 0x7f0b01c1;
    public static final int search_parentresult = 0x7f0b01c2;
    public static final int search_singleresult = 0x7f0b01c3;
    public static final int searchresult_cantfind = 0x7f0b01c4;
    public static final int searchresult_child = 0x7f0b01c5;
    public static final int searchresult_hardware = 0x7f0b01c6;
    public static final int searchresult_parent = 0x7f0b01c7;
    public static final int searchresult_single = 0x7f0b01c8;
    public static final int searchresults_edition_listviewitem = 0x7f0b0211;
    public static final int searchresults_listviewitem = 0x7f0b01c9;
    public static final int searchresults_top_listviewitem = 0x7f0b0212;
    public static final int statistics_cell_platform = 0x7f0b01da;
    public static final int statistics_cell_totals = 0x7f0b01db;
    public static final int statistics_game_cell = 0x7f0b0213;
    public static final int statistics_game_date_cell = 0x7f0b01dd;
    public static final int statistics_game_value_cell = 0x7f0b01de;
    public static final int statistics_total_value = 0x7f0b01df;
    public static final int statistics_totals = 0x7f0b01e0;
    public static final int thumbview_cell = 0x7f0b01f1;
  }

  public static final class menu {

    private menu() {}

    public static final int fragment_statistics_menu = 0x7f0c0007;
  }

  public static final class mipmap {

    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;
    public static final int ic_launcher_round = 0x7f0d0001;
  }

  public static final class raw {

    private raw() {}

    public static final int currencylist = 0x7f0f0006;
    public static final int platformlist = 0x7f0f0008;
    public static final int templates = 0x7f0f0009;
    public static final int templates_preview = 0x7f0f000a;
  }

  public static final class string {

    private string() {}

    public static final int app_name = 0x7f10001f;
    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f100030;
    public static final int gcm_defaultSenderId = 0x7f10004c;
    public static final int google_api_key = 0x7f10004d;
    public static final int google_app_id = 0x7f10004e;
    public static final int google_crash_reporting_api_key = 0x7f10004f;
    public static final int google_storage_bucket = 0x7f100050;
    public static final int mainMenuAdd = 0x7f100055;
    public static final int mainMenuDesktopImport = 0x7f100058;
    public static final int pref_key_adult = 0x7f1000a4;
    public static final int pref_key_core_update_settings = 0x7f1000c5;
    public static final int pref_key_download_backdrops = 0x7f1000ad;
    public static final int pref_key_preferred_language = 0x7f1000b3;
    public static final int pref_key_show_completed = 0x7f1000b9;
    public static final int project_id = 0x7f1000c4;
  }

  public static final class xml {

    private xml() {}

    public static final int nfc_automation_list = 0x7f130002;
    public static final int preferences = 0x7f130003;
  }
}
