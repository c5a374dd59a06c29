/*
 * Maps each of 745 names to a distinct int, with the values climbing by exactly one from
 * 2131296256 to 2131297000 in the order the fields are declared. Most fields are compile-time
 * constants whose values sit in their declarations. Fourteen are blank finals, and the static
 * block at the end fills them with the numbers that close the gaps between their neighbours. The
 * class has no methods and no instance state, so callers only read these fields. Reading one of
 * the fourteen forces class initialization first, which runs that block before the value is seen.
 */
package app.alarms;

/**
 * Final and without an explicit constructor, so it cannot be subclassed. The compiler's default
 * constructor still exists, but an instance carries nothing, since every field is static.
 */
public final class ViewIds {
    /**
     * Declarations follow character-code order, so every capitalised name, ALT through
     * WeekInfoLayout, comes before every lower-case one. Each field's value is 2131296256 plus its
     * zero-based position. ALT is position 0 and holds 2131296256; AddAlarm is position 2 and
     * holds 2131296258. Keeping that rule while inserting a name in the middle means renumbering
     * every field after it.
     */
    public static final int ALT = 2131296256;
    /**
     * Fields like this one, with an initializer in the declaration, are compile-time constants.
     * The compiler copies their values into any class that reads them. Changing a number here
     * therefore leaves already compiled callers holding the old number until they are recompiled
     * too.
     */
    public static final int AccountTitleText = 2131296257;
    public static final int AddAlarm = 2131296258;
    public static final int AdvancedAlarmRepeatCheck = 2131296259;
    public static final int AdvancedTableLayout = 2131296260;
    public static final int AlarmCancel = 2131296261;
    public static final int AlarmDeterminate = 2131296262;
    public static final int AlarmRepeatCheck = 2131296263;
    public static final int AlarmTime = 2131296264;
    public static final int AlarmsTitleText = 2131296265;
    public static final int AutocancelLayout = 2131296266;
    /**
     * Position 11 gives 2131296267. BOTTOM_END precedes BOTTOM_START because E sorts before S.
     */
    public static final int BOTTOM_END = 2131296267;
    public static final int BOTTOM_START = 2131296268;
    public static final int CTRL = 2131296269;
    public static final int CommentText = 2131296270;
    public static final int CommentaryText = 2131296271;
    public static final int ControlsAutoCancel = 2131296272;
    public static final int ControlsDateTime = 2131296273;
    public static final int ControlsNotesDialog = 2131296274;
    public static final int ControlsRepeatInterval = 2131296275;
    public static final int ControlsWeekChange = 2131296276;
    public static final int DateTDLEditText = 2131296277;
    public static final int DateTextView = 2131296278;
    public static final int DeleteEvent = 2131296279;
    public static final int EventContentText = 2131296280;
    public static final int EventDone = 2131296281;
    public static final int EveryDayCheck = 2131296282;
    public static final int EveryDayLayout = 2131296283;
    public static final int FUNCTION = 2131296284;
    public static final int GentleWakeUp = 2131296285;
    public static final int HourFormatSwitch = 2131296286;
    public static final int InfoText = 2131296287;
    public static final int IntervalText = 2131296288;
    public static final int META = 2131296289;
    public static final int MainTableLayout = 2131296290;
    public static final int ModifyAlarm = 2131296291;
    public static final int NameData = 2131296292;
    public static final int NameToolbarText = 2131296293;
    public static final int NoteData = 2131296294;
    public static final int NoteDatePicker = 2131296295;
    public static final int NoteText = 2131296296;
    public static final int NoteTimePicker = 2131296297;
    public static final int NoteTitle = 2131296298;
    public static final int NotificationsTitleText = 2131296299;
    public static final int OkAutoCancel = 2131296300;
    public static final int OkDateTime = 2131296301;
    public static final int OrdinaryAlarmCheck = 2131296302;
    public static final int RemoveTime = 2131296303;
    public static final int RepeatIntervalLayout = 2131296304;
    public static final int RepeatOk = 2131296305;
    public static final int SHIFT = 2131296306;
    public static final int SYM = 2131296307;
    public static final int ScreenOnSwitch = 2131296308;
    /**
     * Sound holds 2131296309. The lower-case sound further down is a separate field holding
     * 2131296847, so the two are not interchangeable even though their names differ only in case.
     */
    public static final int Sound = 2131296309;
    public static final int SoundLayout = 2131296310;
    public static final int SoundName = 2131296311;
    /**
     * TOP_END and TOP_START (2131296312 and 2131296313) come before TdlItemsRecyclerView because a
     * capital O sorts before a lower-case d.
     */
    public static final int TOP_END = 2131296312;
    public static final int TOP_START = 2131296313;
    public static final int TdlItemsRecyclerView = 2131296314;
    public static final int ThemesTitleText = 2131296315;
    public static final int TimePickerTextView = 2131296316;
    public static final int TimeTDLEditText = 2131296317;
    public static final int TimeTextView = 2131296318;
    public static final int VibrateCheck = 2131296319;
    public static final int VibrateSwitch = 2131296320;
    public static final int VolumeSeekBar = 2131296321;
    public static final int WeekChangeLayout = 2131296322;
    public static final int WeekInfoLayout = 2131296323;
    /**
     * The lower-case run begins here. The last capitalised field, WeekInfoLayout, holds
     * 2131296323, and this one, at position 68, holds 2131296324.
     */
    public static final int accessibility_action_clickable_span = 2131296324;
    /**
     * The 32 accessibility_custom_action fields are sorted as strings, not as numbers, so _1 is
     * followed by _10 through _19 before _2 appears. As a result, _2 holds 2131296337 while _10
     * holds 2131296327. The field for index n is not the value of _0 plus n. For n = 2 that sum is
     * 2131296327, which is _10's value, not _2's.
     */
    public static final int accessibility_custom_action_0 = 2131296325;
    public static final int accessibility_custom_action_1 = 2131296326;
    public static final int accessibility_custom_action_10 = 2131296327;
    public static final int accessibility_custom_action_11 = 2131296328;
    public static final int accessibility_custom_action_12 = 2131296329;
    public static final int accessibility_custom_action_13 = 2131296330;
    public static final int accessibility_custom_action_14 = 2131296331;
    public static final int accessibility_custom_action_15 = 2131296332;
    public static final int accessibility_custom_action_16 = 2131296333;
    public static final int accessibility_custom_action_17 = 2131296334;
    public static final int accessibility_custom_action_18 = 2131296335;
    public static final int accessibility_custom_action_19 = 2131296336;
    public static final int accessibility_custom_action_2 = 2131296337;
    public static final int accessibility_custom_action_20 = 2131296338;
    public static final int accessibility_custom_action_21 = 2131296339;
    public static final int accessibility_custom_action_22 = 2131296340;
    public static final int accessibility_custom_action_23 = 2131296341;
    public static final int accessibility_custom_action_24 = 2131296342;
    public static final int accessibility_custom_action_25 = 2131296343;
    public static final int accessibility_custom_action_26 = 2131296344;
    public static final int accessibility_custom_action_27 = 2131296345;
    public static final int accessibility_custom_action_28 = 2131296346;
    public static final int accessibility_custom_action_29 = 2131296347;
    public static final int accessibility_custom_action_3 = 2131296348;
    public static final int accessibility_custom_action_30 = 2131296349;
    public static final int accessibility_custom_action_31 = 2131296350;
    public static final int accessibility_custom_action_4 = 2131296351;
    public static final int accessibility_custom_action_5 = 2131296352;
    public static final int accessibility_custom_action_6 = 2131296353;
    public static final int accessibility_custom_action_7 = 2131296354;
    public static final int accessibility_custom_action_8 = 2131296355;
    public static final int accessibility_custom_action_9 = 2131296356;
    public static final int accountEmail = 2131296357;
    public static final int accountInfo = 2131296358;
    public static final int accountPhoto = 2131296359;
    /**
     * Digits sort before capitals, and capitals before underscore. That is why action0
     * (2131296360) and actionSheet (2131296361) come ahead of action_bar (2131296362), and why
     * actions follows action_text, since s sorts after underscore.
     */
    public static final int action0 = 2131296360;
    public static final int actionSheet = 2131296361;
    public static final int action_bar = 2131296362;
    public static final int action_bar_activity_content = 2131296363;
    public static final int action_bar_container = 2131296364;
    public static final int action_bar_root = 2131296365;
    public static final int action_bar_spinner = 2131296366;
    public static final int action_bar_subtitle = 2131296367;
    public static final int action_bar_title = 2131296368;
    public static final int action_container = 2131296369;
    public static final int action_context_bar = 2131296370;
    public static final int action_divider = 2131296371;
    public static final int action_image = 2131296372;
    public static final int action_menu_divider = 2131296373;
    public static final int action_menu_presenter = 2131296374;
    public static final int action_mode_bar = 2131296375;
    public static final int action_mode_bar_stub = 2131296376;
    public static final int action_mode_close_button = 2131296377;
    public static final int action_text = 2131296378;
    public static final int actions = 2131296379;
    public static final int activeSwitcher = 2131296380;
    public static final int activity_chooser_view_content = 2131296381;
    public static final int add = 2131296382;
    public static final int addbutton = 2131296383;
    public static final int adjust_height = 2131296384;
    public static final int adjust_width = 2131296385;
    /**
     * The seven adv fields are ordered alphabetically by suffix: Fr, Mo, Sa, Su, Th, Tu, We. They
     * hold 2131296386 through 2131296392 in that order. The sim group further down uses the same
     * suffixes in the same order.
     */
    public static final int advFr = 2131296386;
    public static final int advMo = 2131296387;
    public static final int advSa = 2131296388;
    public static final int advSu = 2131296389;
    public static final int advTh = 2131296390;
    public static final int advTu = 2131296391;
    public static final int advWe = 2131296392;
    public static final int alarmBottomView = 2131296393;
    public static final int alarmGentle = 2131296394;
    public static final int alarmRepeat = 2131296395;
    public static final int alarmTitleHint = 2131296396;
    public static final int alarmView = 2131296397;
    public static final int alarmsBack = 2131296398;
    public static final int alertTitle = 2131296399;
    public static final int all = 2131296400;
    public static final int alreadyHaveAccount = 2131296401;
    public static final int always = 2131296402;
    public static final int arrowNotificationsInTime = 2131296403;
    public static final int ascending = 2131296404;
    public static final int async = 2131296405;
    public static final int auto = 2131296406;
    public static final int autocancel = 2131296407;
    public static final int automatic = 2131296408;
    public static final int backLayout = 2131296409;
    /**
     * Declared without a value and assigned in the static block. Because of that it is not a
     * compile-time constant: its value is read when the class runs, not copied into callers, and
     * it cannot serve as a case label in a switch statement.
     */
    public static final int beOurGuest;
    public static final int becomePro = 2131296411;
    public static final int beginning = 2131296412;
    public static final int bell = 2131296413;
    public static final int bettermovementmethod_highlight_background_span = 2131296414;
    public static final int blocking = 2131296415;
    public static final int bold = 2131296416;
    public static final int bottom = 2131296417;
    public static final int bottomSettingsContainer = 2131296418;
    public static final int box_count = 2131296419;
    public static final int browser_actions_header_text = 2131296420;
    public static final int browser_actions_menu_item_icon = 2131296421;
    public static final int browser_actions_menu_item_text = 2131296422;
    public static final int browser_actions_menu_items = 2131296423;
    public static final int browser_actions_menu_view = 2131296424;
    public static final int btn1 = 2131296425;
    public static final int btn2 = 2131296426;
    public static final int btnDone = 2131296427;
    public static final int button = 2131296428;
    public static final int buttonPanel = 2131296429;
    public static final int calligraphy_tag_id = 2131296430;
    public static final int cancel = 2131296431;
    public static final int cancel_action = 2131296432;
    public static final int cancel_button = 2131296433;
    public static final int cardViewTdlInner = 2131296434;
    public static final int cardsettingsmenu = 2131296435;
    public static final int center = 2131296436;
    public static final int center_horizontal = 2131296437;
    public static final int center_vertical = 2131296438;
    public static final int changePassword = 2131296439;
    public static final int changePasswordSeparator = 2131296440;
    public static final int checkActive = 2131296441;
    public static final int checkbox = 2131296442;
    public static final int checked = 2131296443;
    public static final int chip = 2131296444;
    /**
     * A name sorts before any longer name that starts with it, and digits sort before underscore.
     * So chip (2131296444) comes first, then chip1 to chip3 (2131296445 to 2131296447), then
     * chip_group (2131296448).
     */
    public static final int chip1 = 2131296445;
    public static final int chip2 = 2131296446;
    public static final int chip3 = 2131296447;
    public static final int chip_group = 2131296448;
    public static final int chronometer = 2131296449;
    public static final int clear_text = 2131296450;
    public static final int clip_horizontal = 2131296451;
    public static final int clip_vertical = 2131296452;
    public static final int collapseActionView = 2131296453;
    /**
     * The color fields run alphabetically from colorBlue at 2131296454. colorLayout, colorNone,
     * colorPreview and colorSettings are interleaved with the other colour names rather than
     * grouped apart, so colorNone holds 2131296457.
     */
    public static final int colorBlue = 2131296454;
    public static final int colorGreen = 2131296455;
    public static final int colorLayout = 2131296456;
    public static final int colorNone = 2131296457;
    public static final int colorPreview = 2131296458;
    public static final int colorPurple = 2131296459;
    public static final int colorRed = 2131296460;
    public static final int colorSettings = 2131296461;
    public static final int colorYellow = 2131296462;
    public static final int com_facebook_body_frame = 2131296463;
    public static final int com_facebook_button_xout = 2131296464;
    public static final int com_facebook_device_auth_instructions = 2131296465;
    public static final int com_facebook_fragment_container = 2131296466;
    public static final int com_facebook_login_fragment_progress_bar = 2131296467;
    public static final int com_facebook_smart_instructions_0 = 2131296468;
    public static final int com_facebook_smart_instructions_or = 2131296469;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296470;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131296471;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296472;
    public static final int commentaryLayout = 2131296473;
    public static final int commentaryView = 2131296474;
    public static final int confirm_button = 2131296475;
    public static final int confirmation_code = 2131296476;
    public static final int container = 2131296477;
    public static final int content = 2131296478;
    public static final int contentDivider = 2131296479;
    public static final int contentLayout = 2131296480;
    public static final int contentPanel = 2131296481;
    public static final int contentSettingsContainer = 2131296482;
    public static final int controlspannel = 2131296483;
    public static final int coordinator = 2131296484;
    public static final int createAccount = 2131296485;
    public static final int createAccountSeparator = 2131296486;
    public static final int curDateText = 2131296487;
    /**
     * curWeek1 to curWeek4 hold 2131296488 to 2131296491. The suffixes are single digits, so
     * string order and numeric order agree here.
     */
    public static final int curWeek1 = 2131296488;
    public static final int curWeek2 = 2131296489;
    public static final int curWeek3 = 2131296490;
    public static final int curWeek4 = 2131296491;
    public static final int custom = 2131296492;
    public static final int customPanel = 2131296493;
    public static final int customSnooze = 2131296494;
    public static final int customSnoozeContents = 2131296495;
    public static final int customSnoozeLayout = 2131296496;
    public static final int cut = 2131296497;
    public static final int dark = 2131296498;
    public static final int dateTimeActivator = 2131296499;
    public static final int dateView = 2131296500;
    public static final int date_picker_actions = 2131296501;
    public static final int decor_content_parent = 2131296502;
    public static final int default_activity_button = 2131296503;
    /**
     * Blank final. Its value comes from the static block, which places it between
     * default_activity_button and descending.
     */
    public static final int deletePattern;
    public static final int descending = 2131296505;
    public static final int design_bottom_sheet = 2131296506;
    public static final int design_menu_item_action_area = 2131296507;
    public static final int design_menu_item_action_area_stub = 2131296508;
    public static final int design_menu_item_text = 2131296509;
    public static final int design_navigation_view = 2131296510;
    public static final int detailsText;
    public static final int dialogCancel = 2131296512;
    public static final int dialogOk = 2131296513;
    public static final int dialogText = 2131296514;
    public static final int dialogTitle = 2131296515;
    public static final int dialog_button = 2131296516;
    public static final int disableHome = 2131296517;
    public static final int discard = 2131296518;
    public static final int discount = 2131296519;
    public static final int display_always = 2131296520;
    public static final int divider;
    public static final int dragView = 2131296522;
    public static final int dropdown_menu = 2131296523;
    public static final int edit_query = 2131296524;
    public static final int emailText;
    public static final int emptyState = 2131296526;
    public static final int end = 2131296527;
    public static final int end_padder = 2131296528;
    public static final int enterAlways = 2131296529;
    public static final int enterAlwaysCollapsed = 2131296530;
    public static final int exitUntilCollapsed = 2131296531;
    public static final int expand_activities_button = 2131296532;
    public static final int expanded_menu = 2131296533;
    public static final int fabLayout = 2131296534;
    public static final int fabTdl = 2131296535;
    public static final int fade = 2131296536;
    public static final int fill = 2131296537;
    public static final int fill_horizontal = 2131296538;
    public static final int fill_vertical = 2131296539;
    public static final int filled = 2131296540;
    public static final int fitToContents = 2131296541;
    public static final int fixed = 2131296542;
    public static final int floating = 2131296543;
    public static final int forever = 2131296544;
    public static final int forgotPassword = 2131296545;
    /**
     * fr1 to fr4 hold 2131296546 to 2131296549. The mo, sa, su, th, tu and we groups each follow
     * the same one-to-four pattern, but each starts at its own alphabetical position, not at a
     * shared offset.
     */
    public static final int fr1 = 2131296546;
    public static final int fr2 = 2131296547;
    public static final int fr3 = 2131296548;
    public static final int fr4 = 2131296549;
    public static final int ghost_view = 2131296550;
    public static final int ghost_view_holder = 2131296551;
    public static final int glide_custom_view_target_tag = 2131296552;
    public static final int globalSnooze = 2131296553;
    public static final int goNext = 2131296554;
    public static final int goToSettings = 2131296555;
    public static final int gone = 2131296556;
    public static final int gotIt = 2131296557;
    public static final int group_divider = 2131296558;
    public static final int hideable = 2131296559;
    public static final int home = 2131296560;
    public static final int homeAsUp = 2131296561;
    public static final int horizontal = 2131296562;
    public static final int icon = 2131296563;
    public static final int icon_group = 2131296564;
    public static final int icon_only = 2131296565;
    public static final int ifRoom = 2131296566;
    public static final int image = 2131296567;
    public static final int info = 2131296568;
    public static final int inline = 2131296569;
    public static final int instagram = 2131296570;
    public static final int interval = 2131296571;
    public static final int intervalCover = 2131296572;
    public static final int introDescription = 2131296573;
    public static final int introText = 2131296574;
    public static final int introValue = 2131296575;
    public static final int italic = 2131296576;
    public static final int item_touch_helper_previous_elevation = 2131296577;
    public static final int labeled = 2131296578;
    public static final int large = 2131296579;
    public static final int largeLabel = 2131296580;
    public static final int lastSynced = 2131296581;
    public static final int later = 2131296582;
    public static final int left = 2131296583;
    public static final int light = 2131296584;
    public static final int line1 = 2131296585;
    public static final int line3 = 2131296586;
    public static final int linkBg = 2131296587;
    public static final int linkDescription = 2131296588;
    public static final int linkImage = 2131296589;
    public static final int linkImagePlaceholder = 2131296590;
    public static final int linkShortenedUrl = 2131296591;
    public static final int linkTitle = 2131296592;
    public static final int linksRecyclerView = 2131296593;
    public static final int list = 2131296594;
    public static final int listMode = 2131296595;
    public static final int listName = 2131296596;
    public static final int list_item = 2131296597;
    public static final int logIn = 2131296598;
    public static final int logInEmail = 2131296599;
    public static final int logInGoogle = 2131296600;
    public static final int logOut = 2131296601;
    public static final int logOutSeparator = 2131296602;
    public static final int mask = 2131296603;
    public static final int masked = 2131296604;
    public static final int media_actions = 2131296605;
    public static final int menuDelete = 2131296606;
    public static final int menuEdit = 2131296607;
    public static final int message = 2131296608;
    public static final int messenger_send_button = 2131296609;
    public static final int middle = 2131296610;
    public static final int mini = 2131296611;
    public static final int minutes = 2131296612;
    /**
     * mo1 is at position 357 and holds 2131296613. Each group's n-th field is its first value plus
     * n minus one, so mo4 is 2131296616.
     */
    public static final int mo1 = 2131296613;
    public static final int mo2 = 2131296614;
    public static final int mo3 = 2131296615;
    public static final int mo4 = 2131296616;
    public static final int monday = 2131296617;
    public static final int month_grid = 2131296618;
    public static final int month_navigation_bar = 2131296619;
    public static final int month_navigation_fragment_toggle = 2131296620;
    public static final int month_navigation_next = 2131296621;
    public static final int month_navigation_previous = 2131296622;
    public static final int month_title = 2131296623;
    public static final int mtrl_calendar_day_selector_frame = 2131296624;
    public static final int mtrl_calendar_days_of_week = 2131296625;
    public static final int mtrl_calendar_frame = 2131296626;
    public static final int mtrl_calendar_main_pane = 2131296627;
    public static final int mtrl_calendar_months = 2131296628;
    public static final int mtrl_calendar_selection_frame = 2131296629;
    public static final int mtrl_calendar_text_input_frame = 2131296630;
    public static final int mtrl_calendar_year_selector_frame = 2131296631;
    public static final int mtrl_card_checked_layer_id = 2131296632;
    public static final int mtrl_child_content_container = 2131296633;
    public static final int mtrl_internal_children_alpha_tag = 2131296634;
    public static final int mtrl_motion_snapshot_view = 2131296635;
    public static final int mtrl_picker_fullscreen = 2131296636;
    public static final int mtrl_picker_header = 2131296637;
    public static final int mtrl_picker_header_selection_text = 2131296638;
    public static final int mtrl_picker_header_title_and_selection = 2131296639;
    public static final int mtrl_picker_header_toggle = 2131296640;
    public static final int mtrl_picker_text_input_date = 2131296641;
    public static final int mtrl_picker_text_input_range_end = 2131296642;
    public static final int mtrl_picker_text_input_range_start = 2131296643;
    public static final int mtrl_picker_title_text = 2131296644;
    public static final int multiply = 2131296645;
    public static final int navigation_header_container = 2131296646;
    public static final int never = 2131296647;
    public static final int never_display = 2131296648;
    /**
     * newPatternName and noLetter are consecutive blank finals. Both are assigned in the static
     * block with adjacent numbers, just below noScroll at 2131296651.
     */
    public static final int newPatternName;
    public static final int noLetter;
    public static final int noScroll = 2131296651;
    public static final int none = 2131296652;
    public static final int normal = 2131296653;
    public static final int noteHeader = 2131296654;
    public static final int noteRoot = 2131296655;
    /**
     * noteTitle holds 2131296656. The capitalised NoteTitle near the top is a different field
     * holding 2131296298.
     */
    public static final int noteTitle = 2131296656;
    public static final int noteView = 2131296657;
    public static final int notesBack = 2131296658;
    public static final int notificationSettings = 2131296659;
    public static final int notification_background = 2131296660;
    public static final int notification_main_column = 2131296661;
    public static final int notification_main_column_container = 2131296662;
    public static final int np__numberpicker_input = 2131296663;
    public static final int numberPicker = 2131296664;
    public static final int off = 2131296665;
    public static final int on = 2131296666;
    public static final int on_color = 2131296667;
    public static final int on_white = 2131296668;
    public static final int open_graph = 2131296669;
    public static final int optimizationWarning = 2131296670;
    public static final int optionsAlarm = 2131296671;
    public static final int optionsLayout = 2131296672;
    public static final int optionsNote = 2131296673;
    public static final int optionsTodo = 2131296674;
    public static final int outline = 2131296675;
    public static final int page = 2131296676;
    public static final int parallax = 2131296677;
    public static final int parentPanel = 2131296678;
    public static final int parent_matrix = 2131296679;
    /**
     * part1 to part8 hold 2131296680 to 2131296687. All eight suffixes are single digits, so no
     * string-order reshuffle occurs, unlike the groups that reach 10.
     */
    public static final int part1 = 2131296680;
    public static final int part2 = 2131296681;
    public static final int part3 = 2131296682;
    public static final int part4 = 2131296683;
    public static final int part5 = 2131296684;
    public static final int part6 = 2131296685;
    public static final int part7 = 2131296686;
    public static final int part8 = 2131296687;
    public static final int passwordRules = 2131296688;
    public static final int passwordText = 2131296689;
    public static final int password_toggle = 2131296690;
    /**
     * Four blank finals in a row: patternChecker, patternItem, patternName and patternsList. All
     * are assigned in the static block with consecutive values, ending just below peekHeight at
     * 2131296695. patternName precedes patternsList because a capital N sorts before a lower-case
     * s.
     */
    public static final int patternChecker;
    public static final int patternItem;
    public static final int patternName;
    public static final int patternsList;
    public static final int peekHeight = 2131296695;
    public static final int periodText = 2131296696;
    public static final int pin = 2131296697;
    public static final int planImage = 2131296698;
    public static final int planName = 2131296699;
    public static final int play = 2131296700;
    public static final int pleaseCheck;
    public static final int popupView = 2131296702;
    public static final int popuptdl = 2131296703;
    /**
     * Each prediction index has three fields, in the order bare name, check, text. prediction1 is
     * 2131296704, prediction2 is 2131296707, and prediction3 is 2131296710. predictionText comes
     * last at 2131296713 because the digit 3 sorts before a capital T.
     */
    public static final int prediction1 = 2131296704;
    public static final int prediction1check = 2131296705;
    public static final int prediction1text = 2131296706;
    public static final int prediction2 = 2131296707;
    public static final int prediction2check = 2131296708;
    public static final int prediction2text = 2131296709;
    public static final int prediction3 = 2131296710;
    public static final int prediction3check = 2131296711;
    public static final int prediction3text = 2131296712;
    public static final int predictionText = 2131296713;
    public static final int premiumAlarmsText = 2131296714;
    public static final int premiumBack = 2131296715;
    public static final int premiumIllustrationTop = 2131296716;
    public static final int premiumNotesText = 2131296717;
    public static final int premiumPurchasedLayout = 2131296718;
    public static final int premiumSnoozeText = 2131296719;
    public static final int premiumSubRemindersText = 2131296720;
    public static final int premiumThemesText = 2131296721;
    public static final int premiumTodosText = 2131296722;
    public static final int premiumUpgradeLayout = 2131296723;
    public static final int premiumVibrationText = 2131296724;
    public static final int privacyPolicy = 2131296725;
    public static final int proPager = 2131296726;
    public static final int proPrice = 2131296727;
    public static final int proPurchased = 2131296728;
    public static final int proPurchasedLayout = 2131296729;
    public static final int progressBar = 2131296730;
    public static final int progressLayout = 2131296731;
    /**
     * progressBar (2131296730) and progress_bar (2131296732) are separate fields. progressLayout
     * sits between them because capitals sort before underscore.
     */
    public static final int progress_bar = 2131296732;
    public static final int progress_circular = 2131296733;
    public static final int progress_horizontal = 2131296734;
    public static final int pwdRule1 = 2131296735;
    public static final int radio = 2131296736;
    public static final int radioActiveIn = 2131296737;
    public static final int radioActiveOut = 2131296738;
    public static final int rateBtn = 2131296739;
    public static final int recyclerView = 2131296740;
    public static final int recyclerViewTDL = 2131296741;
    public static final int refreshLayout = 2131296742;
    public static final int repeat = 2131296743;
    public static final int repeatActivator = 2131296744;
    public static final int repeatIcon = 2131296745;
    public static final int repeating = 2131296746;
    public static final int resend;
    public static final int resetPass = 2131296748;
    public static final int resetText = 2131296749;
    public static final int rich_link_card = 2131296750;
    public static final int rich_link_desp = 2131296751;
    public static final int rich_link_favicon = 2131296752;
    public static final int rich_link_image = 2131296753;
    public static final int rich_link_original_url = 2131296754;
    public static final int rich_link_title = 2131296755;
    public static final int rich_link_url = 2131296756;
    public static final int right = 2131296757;
    public static final int right_icon = 2131296758;
    public static final int right_side = 2131296759;
    public static final int root = 2131296760;
    public static final int rootLayout = 2131296761;
    public static final int rounded = 2131296762;
    public static final int row_index_key = 2131296763;
    /**
     * sa1 holds 2131296764, and the run stops at sa4 (2131296767). The blank final save follows
     * and takes 2131296768 from the static block.
     */
    public static final int sa1 = 2131296764;
    public static final int sa2 = 2131296765;
    public static final int sa3 = 2131296766;
    public static final int sa4 = 2131296767;
    public static final int save;
    public static final int save_non_transition_alpha = 2131296769;
    public static final int save_overlay_view = 2131296770;
    public static final int sayHi = 2131296771;
    public static final int scale = 2131296772;
    public static final int screen = 2131296773;
    public static final int scroll = 2131296774;
    public static final int scrollIndicatorDown = 2131296775;
    public static final int scrollIndicatorUp = 2131296776;
    public static final int scrollView = 2131296777;
    public static final int scrollable = 2131296778;
    public static final int search_badge = 2131296779;
    public static final int search_bar = 2131296780;
    public static final int search_button = 2131296781;
    public static final int search_close_btn = 2131296782;
    public static final int search_edit_frame = 2131296783;
    public static final int search_go_btn = 2131296784;
    public static final int search_mag_icon = 2131296785;
    public static final int search_plate = 2131296786;
    public static final int search_src_text = 2131296787;
    public static final int search_voice_btn = 2131296788;
    public static final int seekThumb = 2131296789;
    public static final int select_dialog_listview = 2131296790;
    public static final int selected = 2131296791;
    public static final int selectedTextAlignCenter = 2131296792;
    public static final int selectedTextAlignLeft = 2131296793;
    public static final int selectedTextAlignRight = 2131296794;
    public static final int sendFeedback = 2131296795;
    public static final int settingsBack = 2131296796;
    public static final int settingsMain = 2131296797;
    public static final int settingsView = 2131296798;
    public static final int shortcut = 2131296799;
    public static final int showCustom = 2131296800;
    public static final int showHome = 2131296801;
    public static final int showTitle = 2131296802;
    public static final int signUp = 2131296803;
    public static final int signUpEmail = 2131296804;
    public static final int signUpGoogle = 2131296805;
    /**
     * sim suffixes mirror the adv group, Fr first and We last, spanning 2131296806 to 2131296812.
     */
    public static final int simFr = 2131296806;
    public static final int simMo = 2131296807;
    public static final int simSa = 2131296808;
    public static final int simSu = 2131296809;
    public static final int simTh = 2131296810;
    public static final int simTu = 2131296811;
    public static final int simWe = 2131296812;
    public static final int skipCollapsed = 2131296813;
    public static final int slide = 2131296814;
    public static final int small = 2131296815;
    public static final int smallLabel = 2131296816;
    public static final int smartlook_blacklisted_view = 2131296817;
    public static final int smartlook_custom_controller_name = 2131296818;
    public static final int smartlook_custom_name = 2131296819;
    public static final int smartlook_whitelisted_view = 2131296820;
    public static final int snackContent = 2131296821;
    public static final int snackProgress = 2131296822;
    public static final int snackText = 2131296823;
    public static final int snackTimer = 2131296824;
    public static final int snackbar_action = 2131296825;
    public static final int snackbar_text = 2131296826;
    public static final int snap = 2131296827;
    public static final int snapMargins = 2131296828;
    /**
     * For each index 1 to 4 the text field precedes the title field, since e sorts before i. That
     * gives snooze1text 2131296829, snooze1title 2131296830, and so on up to snooze4title
     * 2131296836. snoozeTime1 to 4 (2131296839 to 2131296842) and snoozeVariant1 to 4 (2131296843
     * to 2131296846) come after snoozeBack and snoozePicker.
     */
    public static final int snooze1text = 2131296829;
    public static final int snooze1title = 2131296830;
    public static final int snooze2text = 2131296831;
    public static final int snooze2title = 2131296832;
    public static final int snooze3text = 2131296833;
    public static final int snooze3title = 2131296834;
    public static final int snooze4text = 2131296835;
    public static final int snooze4title = 2131296836;
    public static final int snoozeBack = 2131296837;
    public static final int snoozePicker = 2131296838;
    public static final int snoozeTime1 = 2131296839;
    public static final int snoozeTime2 = 2131296840;
    public static final int snoozeTime3 = 2131296841;
    public static final int snoozeTime4 = 2131296842;
    public static final int snoozeVariant1 = 2131296843;
    public static final int snoozeVariant2 = 2131296844;
    public static final int snoozeVariant3 = 2131296845;
    public static final int snoozeVariant4 = 2131296846;
    public static final int sound = 2131296847;
    public static final int spacer = 2131296848;
    public static final int spinner = 2131296849;
    public static final int split_action_bar = 2131296850;
    public static final int src_atop = 2131296851;
    public static final int src_in = 2131296852;
    public static final int src_over = 2131296853;
    public static final int standard = 2131296854;
    public static final int start = 2131296855;
    public static final int startBoarding = 2131296856;
    public static final int status_bar_latest_event_content = 2131296857;
    public static final int stretch = 2131296858;
    /**
     * su1 to su4 hold 2131296859 to 2131296862.
     */
    public static final int su1 = 2131296859;
    public static final int su2 = 2131296860;
    public static final int su3 = 2131296861;
    public static final int su4 = 2131296862;
    public static final int submenuarrow = 2131296863;
    public static final int submit_area = 2131296864;
    public static final int subtaskSeparator = 2131296865;
    public static final int sunday = 2131296866;
    public static final int swipeIcon = 2131296867;
    public static final int swipeText = 2131296868;
    public static final int switchalarmscard = 2131296869;
    public static final int switcherlayout = 2131296870;
    public static final int tabIcon = 2131296871;
    public static final int tabIndicator = 2131296872;
    public static final int tabLayout = 2131296873;
    public static final int tabMode = 2131296874;
    public static final int tabTitle = 2131296875;
    public static final int tag_accessibility_actions = 2131296876;
    public static final int tag_accessibility_clickable_spans = 2131296877;
    public static final int tag_accessibility_heading = 2131296878;
    public static final int tag_accessibility_pane_title = 2131296879;
    public static final int tag_screen_reader_focusable = 2131296880;
    public static final int tag_transition_group = 2131296881;
    public static final int tag_unhandled_key_event_manager = 2131296882;
    public static final int tag_unhandled_key_listeners = 2131296883;
    public static final int tasksCompleted = 2131296884;
    public static final int tasksProgress = 2131296885;
    public static final int tdlBottom = 2131296886;
    public static final int tdlView = 2131296887;
    public static final int test_checkbox_android_button_tint = 2131296888;
    public static final int test_checkbox_app_button_tint = 2131296889;
    public static final int test_radiobutton_android_button_tint = 2131296890;
    public static final int test_radiobutton_app_button_tint = 2131296891;
    public static final int text = 2131296892;
    public static final int text2 = 2131296893;
    public static final int textAlignCenter = 2131296894;
    public static final int textAlignLeft = 2131296895;
    public static final int textAlignRight = 2131296896;
    public static final int textClock = 2131296897;
    public static final int textEnd = 2131296898;
    public static final int textSpacerNoButtons = 2131296899;
    public static final int textSpacerNoTitle = 2131296900;
    public static final int textStart = 2131296901;
    public static final int text_input_end_icon = 2131296902;
    public static final int text_input_start_icon = 2131296903;
    public static final int textinput_counter = 2131296904;
    public static final int textinput_error = 2131296905;
    public static final int textinput_helper_text = 2131296906;
    public static final int textinput_placeholder = 2131296907;
    public static final int textinput_prefix_text = 2131296908;
    public static final int textinput_suffix_text = 2131296909;
    public static final int textsView = 2131296910;
    /**
     * th1 to th4 hold 2131296911 to 2131296914. They sort ahead of the theme fields because the
     * digit 1 comes before the letter e.
     */
    public static final int th1 = 2131296911;
    public static final int th2 = 2131296912;
    public static final int th3 = 2131296913;
    public static final int th4 = 2131296914;
    /**
     * The fourteen theme fields use string order: theme1, then theme10 to theme14, then theme2 to
     * theme9. theme1 is 2131296915, theme10 is 2131296916, and theme2 is 2131296921. Computing
     * theme n as theme1 plus n minus one is wrong for any n above 1. For n = 2 that gives
     * 2131296916, which belongs to theme10.
     */
    public static final int theme1 = 2131296915;
    public static final int theme10 = 2131296916;
    public static final int theme11 = 2131296917;
    public static final int theme12 = 2131296918;
    public static final int theme13 = 2131296919;
    public static final int theme14 = 2131296920;
    public static final int theme2 = 2131296921;
    public static final int theme3 = 2131296922;
    public static final int theme4 = 2131296923;
    public static final int theme5 = 2131296924;
    public static final int theme6 = 2131296925;
    public static final int theme7 = 2131296926;
    public static final int theme8 = 2131296927;
    public static final int theme9 = 2131296928;
    public static final int thumbOn = 2131296929;
    public static final int time = 2131296930;
    public static final int title = 2131296931;
    public static final int titleDividerNoCustom = 2131296932;
    public static final int title_template = 2131296933;
    public static final int todolistBack = 2131296934;
    public static final int toolbar = 2131296935;
    public static final int top = 2131296936;
    public static final int topBar = 2131296937;
    public static final int topControls = 2131296938;
    public static final int topPanel = 2131296939;
    public static final int touch_outside = 2131296940;
    public static final int transition_current_scene = 2131296941;
    public static final int transition_layout_save = 2131296942;
    public static final int transition_position = 2131296943;
    public static final int transition_scene_layoutid_cache = 2131296944;
    public static final int transition_transform = 2131296945;
    public static final int troublesLogIn = 2131296946;
    public static final int troublesSignUp = 2131296947;
    /**
     * tu1 to tu4 hold 2131296948 to 2131296951. They come after the tr names because u sorts after
     * r.
     */
    public static final int tu1 = 2131296948;
    public static final int tu2 = 2131296949;
    public static final int tu3 = 2131296950;
    public static final int tu4 = 2131296951;
    /**
     * tutorPart1 to tutorPart5 hold 2131296952 to 2131296956, directly after tu4 and before
     * tutorialOk.
     */
    public static final int tutorPart1 = 2131296952;
    public static final int tutorPart2 = 2131296953;
    public static final int tutorPart3 = 2131296954;
    public static final int tutorPart4 = 2131296955;
    public static final int tutorPart5 = 2131296956;
    public static final int tutorialOk = 2131296957;
    public static final int twitter = 2131296958;
    public static final int unchecked = 2131296959;
    public static final int underline = 2131296960;
    public static final int undoBtn = 2131296961;
    public static final int undoPlaceholder = 2131296962;
    public static final int uniform = 2131296963;
    public static final int unknown = 2131296964;
    public static final int unlabeled = 2131296965;
    public static final int up = 2131296966;
    public static final int upgradeToPro = 2131296967;
    public static final int useLogo = 2131296968;
    public static final int variantsContainer = 2131296969;
    public static final int vertical = 2131296970;
    public static final int vibrationPatternSettings = 2131296971;
    public static final int viewPager = 2131296972;
    public static final int viewPassword = 2131296973;
    public static final int view_offset_helper = 2131296974;
    public static final int viewpump_layout_res = 2131296975;
    public static final int viewpump_tag_id = 2131296976;
    public static final int visible = 2131296977;
    public static final int volumeText = 2131296978;
    public static final int vpBack = 2131296979;
    public static final int vpDivider = 2131296980;
    public static final int vpName = 2131296981;
    public static final int warning = 2131296982;
    /**
     * we1 to we4 hold 2131296983 to 2131296986.
     */
    public static final int we1 = 2131296983;
    public static final int we2 = 2131296984;
    public static final int we3 = 2131296985;
    public static final int we4 = 2131296986;
    /**
     * week1check to week4check hold 2131296987 to 2131296990. They follow we4 because we is a
     * prefix of week.
     */
    public static final int week1check = 2131296987;
    public static final int week2check = 2131296988;
    public static final int week3check = 2131296989;
    public static final int week4check = 2131296990;
    public static final int weekDaysLayout = 2131296991;
    public static final int weekOk = 2131296992;
    public static final int week_change_text = 2131296993;
    public static final int wide = 2131296994;
    public static final int withEmail = 2131296995;
    public static final int withGoogle = 2131296996;
    public static final int withText = 2131296997;
    public static final int withinBounds = 2131296998;
    public static final int wrap_content = 2131296999;
    /**
     * Last field and highest value, 2131297000, which is position 744. A name sorting after this
     * one would take 2131297001 if the rule of one more than the previous field is kept.
     */
    public static final int zero_corner_chip = 2131297000;

    static {
        // Runs once, when the class is first initialized. Java requires each of the fourteen blank
        // finals to be assigned exactly once in this block. Removing an assignment or repeating
        // one stops the class from compiling. None of these lines reads another field, so their
        // relative order only mirrors declaration order and does not affect the values.
        beOurGuest = 2131296410;
        // 2131296504 fills the slot between default_activity_button (2131296503) and descending
        // (2131296505).
        deletePattern = 2131296504;
        // 2131296511 lies between design_navigation_view (2131296510) and dialogCancel
        // (2131296512).
        detailsText = 2131296511;
        // 2131296521 lies between display_always (2131296520) and dragView (2131296522).
        divider = 2131296521;
        // 2131296525 lies between edit_query (2131296524) and emptyState (2131296526).
        emailText = 2131296525;
        // This assignment and the next take two adjacent numbers, 2131296649 and 2131296650, after
        // never_display at 2131296648.
        newPatternName = 2131296649;
        noLetter = 2131296650;
        // Four consecutive assignments, 2131296691 to 2131296694, after password_toggle at
        // 2131296690.
        patternChecker = 2131296691;
        patternItem = 2131296692;
        patternName = 2131296693;
        patternsList = 2131296694;
        // 2131296701 lies between play (2131296700) and popupView (2131296702).
        pleaseCheck = 2131296701;
        // 2131296747 lies between repeating (2131296746) and resetPass (2131296748).
        resend = 2131296747;
        // 2131296768 lies between sa4 (2131296767) and save_non_transition_alpha (2131296769).
        save = 2131296768;
    }
}
