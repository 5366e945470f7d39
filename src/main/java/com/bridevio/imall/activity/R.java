package com.bridevio.imall.activity;

public final class R {
    public static final class xml {
        public static final int mimetypes=0x7f060000;
    }
    public static final class styleable {
        public static final int[] AppPanel = {
            0x7f010004, 0x7f010005
        };
        public static final int AppPanel_dot_count = 0;
        public static final int AppPanel_dot_selected = 1;
        public static final int[] BGAFlowLayout = {
            0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int BGAFlowLayout_fl_horizontalChildGap = 0;
        public static final int BGAFlowLayout_fl_isDistributionWhiteSpacing = 2;
        public static final int BGAFlowLayout_fl_verticalChildGap = 1;
        public static final int[] CircleProgressBar = {
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015
        };
        public static final int CircleProgressBar_mlpb_arrow_height = 7;
        public static final int CircleProgressBar_mlpb_arrow_width = 6;
        public static final int CircleProgressBar_mlpb_background_color = 1;
        public static final int CircleProgressBar_mlpb_enable_circle_background = 5;
        public static final int CircleProgressBar_mlpb_inner_radius = 0;
        public static final int CircleProgressBar_mlpb_max = 9;
        public static final int CircleProgressBar_mlpb_progress = 8;
        public static final int CircleProgressBar_mlpb_progress_color = 2;
        public static final int CircleProgressBar_mlpb_progress_stoke_width = 3;
        public static final int CircleProgressBar_mlpb_progress_text_color = 11;
        public static final int CircleProgressBar_mlpb_progress_text_size = 10;
        public static final int CircleProgressBar_mlpb_progress_text_visibility = 12;
        public static final int CircleProgressBar_mlpb_show_arrow = 4;
        public static final int[] Emojicon = {
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };
        public static final int Emojicon_emojiconSize = 0;
        public static final int Emojicon_emojiconTextLength = 2;
        public static final int Emojicon_emojiconTextStart = 1;
        public static final int Emojicon_emojiconUseSystemDefault = 3;
        public static final int[] MaskLayout = {
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f
        };
        public static final int MaskLayout_content_margin = 1;
        public static final int MaskLayout_content_marginBottom = 5;
        public static final int MaskLayout_content_marginLeft = 2;
        public static final int MaskLayout_content_marginRight = 3;
        public static final int MaskLayout_content_marginTop = 4;
        public static final int MaskLayout_foreground = 0;
        public static final int[] PagerSlidingTabStrip = {
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
            0x7f010028, 0x7f010029, 0x7f01002a
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
        public static final int[] PullToRefresh = {
            0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
            0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
            0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
            0x7f010037
        };
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 8;
        public static final int PullToRefresh_ptrDrawableTop = 7;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] customtxv = {
            0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b
        };
        public static final int customtxv_paddingLeft = 2;
        public static final int customtxv_paddingRight = 3;
        public static final int customtxv_textColor = 1;
        public static final int customtxv_textSize = 0;
        public static final int[] form_input = {
            0x7f01003c, 0x7f01003d, 0x7f01003e
        };
        public static final int form_input_form_hint = 2;
        public static final int form_input_form_layout = 0;
        public static final int form_input_form_title = 1;
        public static final int[] setting_info = {
            0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042
        };
        public static final int setting_info_item_accessoryType = 2;
        public static final int setting_info_item_detailText = 1;
        public static final int setting_info_item_showDivider = 3;
        public static final int setting_info_item_titleText = 0;
    }

    public static final class style {
        public static final int ActionBar = 0x7f090001;

        public static final int ActionBarTitle = 0x7f090002;

        public static final int AnimBottom = 0x7f090003;

        public static final int AnimRight = 0x7f090004;

        public static final int AnimationPreview = 0x7f090005;

        public static final int AppBaseTheme = 0x7f090000;

        public static final int AppTheme = 0x7f090006;

        public static final int BaseAppTheme = 0x7f090007;

        public static final int BaseAutoCompleteTextViewStyle = 0x7f090008;
        
        public static final int BaseButtonStyle = 0x7f090009;

        public static final int BaseCheckBoxStyle = 0x7f09000a;

        public static final int BaseDialog = 0x7f09000b;

        public static final int BaseEditTextStyle = 0x7f09000c;

        public static final int BaseListViewStyle = 0x7f09000d;

        public static final int BaseRadioButtonStyle = 0x7f09000e;
        
        public static final int BaseTextViewStyle = 0x7f09000f;
        
        public static final int BaseToggleButtonStyle = 0x7f090010;

        public static final int BtnOrderStyle = 0x7f090011;

        public static final int CCPAnimation_Activity_Holo = 0x7f090012;

        public static final int CCPBigButton = 0x7f090013;

        public static final int CCPBigRedButton = 0x7f090014;

        public static final int CCPBody = 0x7f090015;

        public static final int CCPCheckBox = 0x7f090016;

        public static final int CCPEditText = 0x7f090017;

        public static final int CCPFontEmptyMsgLarge = 0x7f090018;

        public static final int CCPFontPreferenceLarge = 0x7f090019;

        public static final int CCPFontPreferenceSmall = 0x7f09001a;

        public static final int CCPFontPreferenceSummary = 0x7f09001b;

        public static final int CCPFontTimeInList = 0x7f09001c;

        public static final int CCPFontTipInList = 0x7f09001d;

        public static final int CCPFontTitleInList = 0x7f09001e;

        public static final int CCPFooter = 0x7f09001f;

        public static final int CCPFormInputEditPass = 0x7f090020;

        public static final int CCPFormInputEditText = 0x7f090021;

        public static final int CCPFormInputTitleTextView = 0x7f090022;

        public static final int CCPFormInputView = 0x7f090023;
      
        public static final int CCPGroupListItem = 0x7f090024;

        public static final int CCPGroup_profile = 0x7f090025;

        public static final int CCPLineEditPass = 0x7f090026;

        public static final int CCPLineEditText = 0x7f090027;

        public static final int CCPList = 0x7f090028;

        public static final int CCPListItem = 0x7f090029;

        public static final int CCPListView = 0x7f09002a;
      
        public static final int CCPPreferenceTextLarge = 0x7f09002b;

        public static final int CCPPreferenceTextSmall = 0x7f09002c;
        
        public static final int CCPProgressHorizontal = 0x7f09002d;
        
        public static final int CCPRadioButton = 0x7f09002e;
        
        public static final int CCPScroll = 0x7f09002f; 
        
        public static final int CCPSmallButton = 0x7f090030;
        
        public static final int CCPSmallGreenButton = 0x7f090031;

        public static final int CCPTheme_Holo_Transparent = 0x7f090032;

        public static final int ChattingItemSourceTextView = 0x7f090033;

        public static final int ChattingUIAvatarFrom = 0x7f090034;

        public static final int ChattingUIAvatarMaskFrom = 0x7f090035;

        public static final int ChattingUIAvatarMaskTo = 0x7f090036;

        public static final int ChattingUIAvatarTo = 0x7f090037;

        public static final int ChattingUIContent = 0x7f090038;
        
        public static final int ChattingUISenderText = 0x7f090039;
        
        public static final int ChattingUISplit = 0x7f09003a;
        
        public static final int ChattingUIState = 0x7f09003b;

        public static final int ChattingUIText = 0x7f09003c;

        public static final int ChattingUIVoiceLength = 0x7f09003d;
        
        public static final int ChattingUIWordCount = 0x7f09003e;

        public static final int Dialog = 0x7f09003f;
        
        public static final int DialogButton = 0x7f090040;

        public static final int DialogButton_Center = 0x7f090041;

        public static final int DialogButton_Left = 0x7f090042;

        public static final int DialogButton_Right = 0x7f090043;

        public static final int DialogStyleBottom= 0x7f090044;
        
        public static final int DialogStyleRight = 0x7f090045;

        public static final int DialogTitle = 0x7f090046;

        public static final int ECAnimation_Activity = 0x7f090047;

        public static final int EditText = 0x7f090048;

        public static final int Evaluation = 0x7f090049; 

        public static final int Evaluation_of_stars = 0x7f09004a;

        public static final int Evaluation_of_words = 0x7f09004b;

        public static final int Group_member_operation = 0x7f09004c;
        
        public static final int MMFontTipInList = 0x7f09004d;
        
        public static final int MMFontTitleInList = 0x7f09004e;

        public static final int MMFriendListItem = 0x7f09004f;

        public static final int MMListCatalog = 0x7f090050;

        public static final int MMListItem = 0x7f090051;

        public static final int MyDialogStyle = 0x7f090052;
        
        public static final int NavPage = 0x7f090053;

        public static final int ShadowedText = 0x7f090054;

        public static final int ShadowedText_Light = 0x7f090055;

        public static final int Style_Scrollable = 0x7f090056;

        public static final int Theme_AppStartLoad = 0x7f090057;

        public static final int Theme_AppStartLoadTranslucent = 0x7f090058;
        
        public static final int Theme_Light_CustomDialog_Blue = 0x7f09005c;

        public static final int Theme_Light_FullScreenDialogAct = 0x7f090059;

        public static final int Theme_UMDefault = 0x7f09005a;
        
        public static final int Theme_UMDialog = 0x7f09005b;
        
        public static final int Title_category = 0x7f09005d;

        public static final int UnreadCountTipsStyle = 0x7f09005e;

        public static final int UnreadDotStyle = 0x7f09005f;

        public static final int anim_popup_dir = 0x7f090060;

        public static final int app_grid_item_name_font = 0x7f090061;

        public static final int dialog_tran = 0x7f090062;

        public static final int invoiceStyle_text = 0x7f090063;

        public static final int mediumCustomProgressBar = 0x7f090064;

        public static final int notice_statusbar_appearance = 0x7f090065;

        public static final int primary_text_appearance = 0x7f090066;
        
        public static final int recLargeCustomProgressBar = 0x7f090067;

        public static final int settings_item_layout_single = 0x7f090068;

        public static final int smallCustomProgressBar= 0x7f090069;

        public static final int style_topbar_textview_shadow = 0x7f09006a;

        public static final int translucent = 0x7f09006b;

        public static final int umeng_socialize_action_bar_item_im = 0x7f09006c;
        
        public static final int umeng_socialize_action_bar_item_tv = 0x7f09006d;
        
        public static final int umeng_socialize_action_bar_itemlayout = 0x7f09006e;

        public static final int umeng_socialize_dialog_anim_fade = 0x7f09006f;

        public static final int umeng_socialize_dialog_animations = 0x7f090070;

        public static final int umeng_socialize_divider = 0x7f090071;

        public static final int umeng_socialize_edit_padding = 0x7f090072;

        public static final int umeng_socialize_list_item = 0x7f090073;

        public static final int umeng_socialize_popup_dialog = 0x7f090074;

        public static final int umeng_socialize_popup_dialog_anim = 0x7f090075;

        public static final int umeng_socialize_shareboard_animation = 0x7f090076;
    }
}
