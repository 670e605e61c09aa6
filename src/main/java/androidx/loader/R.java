package androidx.loader;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130968633;
        public static final int font = 2130969154;
        public static final int fontProviderAuthority = 2130969156;
        public static final int fontProviderCerts = 2130969157;
        public static final int fontProviderFetchStrategy = 2130969159;
        public static final int fontProviderFetchTimeout = 2130969160;
        public static final int fontProviderPackage = 2130969161;
        public static final int fontProviderQuery = 2130969162;
        public static final int fontStyle = 2130969164;
        public static final int fontVariationSettings = 2130969165;
        public static final int fontWeight = 2130969166;
        public static final int ttcIndex = 2130970026;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100517;
        public static final int notification_icon_bg_color = 2131100518;
        public static final int ripple_material_light = 2131100580;
        public static final int secondary_text_default_material_light = 2131100584;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165280;
        public static final int compat_button_inset_vertical_material = 2131165281;
        public static final int compat_button_padding_horizontal_material = 2131165282;
        public static final int compat_button_padding_vertical_material = 2131165283;
        public static final int compat_control_corner_material = 2131165284;
        public static final int compat_notification_large_icon_max_height = 2131165285;
        public static final int compat_notification_large_icon_max_width = 2131165286;
        public static final int notification_action_icon_size = 2131166189;
        public static final int notification_action_text_size = 2131166190;
        public static final int notification_big_circle_margin = 2131166191;
        public static final int notification_content_margin_start = 2131166192;
        public static final int notification_large_icon_height = 2131166193;
        public static final int notification_large_icon_width = 2131166194;
        public static final int notification_main_column_padding_top = 2131166195;
        public static final int notification_media_narrow_margin = 2131166196;
        public static final int notification_right_icon_size = 2131166197;
        public static final int notification_right_side_padding_top = 2131166198;
        public static final int notification_small_icon_background_padding = 2131166199;
        public static final int notification_small_icon_size_as_large = 2131166200;
        public static final int notification_subtext_size = 2131166201;
        public static final int notification_top_pad = 2131166202;
        public static final int notification_top_pad_large_text = 2131166203;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231232;
        public static final int notification_bg = 2131231233;
        public static final int notification_bg_low = 2131231234;
        public static final int notification_bg_low_normal = 2131231235;
        public static final int notification_bg_low_pressed = 2131231236;
        public static final int notification_bg_normal = 2131231237;
        public static final int notification_bg_normal_pressed = 2131231238;
        public static final int notification_icon_background = 2131231239;
        public static final int notification_template_icon_bg = 2131231241;
        public static final int notification_template_icon_low_bg = 2131231242;
        public static final int notification_tile_bg = 2131231243;
        public static final int notify_panel_notification_icon_bg = 2131231244;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131361850;
        public static final int action_divider = 2131361852;
        public static final int action_image = 2131361853;
        public static final int action_text = 2131361860;
        public static final int actions = 2131361861;
        public static final int async = 2131361917;
        public static final int blocking = 2131361941;
        public static final int chronometer = 2131362000;
        public static final int forever = 2131362142;
        public static final int icon = 2131362171;
        public static final int icon_group = 2131362173;
        public static final int info = 2131362189;
        public static final int italic = 2131362201;
        public static final int line1 = 2131362241;
        public static final int line3 = 2131362242;
        public static final int normal = 2131362369;
        public static final int notification_background = 2131362371;
        public static final int notification_main_column = 2131362372;
        public static final int notification_main_column_container = 2131362373;
        public static final int right_icon = 2131362459;
        public static final int right_side = 2131362461;
        public static final int tag_transition_group = 2131362567;
        public static final int tag_unhandled_key_event_manager = 2131362568;
        public static final int tag_unhandled_key_listeners = 2131362569;
        public static final int text = 2131362571;
        public static final int text2 = 2131362572;
        public static final int time = 2131362588;
        public static final int title = 2131362591;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427437;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558570;
        public static final int notification_action_tombstone = 2131558571;
        public static final int notification_template_custom_big = 2131558572;
        public static final int notification_template_icon_group = 2131558573;
        public static final int notification_template_part_chronometer = 2131558574;
        public static final int notification_template_part_time = 2131558575;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131952227;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132017714;
        public static final int TextAppearance_Compat_Notification_Info = 2132017715;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017716;
        public static final int TextAppearance_Compat_Notification_Time = 2132017717;
        public static final int TextAppearance_Compat_Notification_Title = 2132017718;
        public static final int Widget_Compat_NotificationActionContainer = 2132018086;
        public static final int Widget_Compat_NotificationActionText = 2132018087;

        private style() {
        }
    }


    public static final class styleable {
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968633, 2130969270};
        public static final int[] FontFamily = {2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969154, 2130969164, 2130969165, 2130969166, 2130970026};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }
}
