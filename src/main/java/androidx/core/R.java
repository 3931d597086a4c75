package androidx.core;

public final class R {

    private R() { }

    public static final class attr {

        public static final int alpha = 0x7f020000;
        public static final int font = 0x7f020002;
        public static final int fontProviderAuthority = 0x7f020003;
        public static final int fontProviderCerts = 0x7f020004;
        public static final int fontProviderFetchStrategy = 0x7f020005;
        public static final int fontProviderFetchTimeout = 0x7f020006;
        public static final int fontProviderPackage = 0x7f020007;
        public static final int fontProviderQuery = 0x7f020008;
        public static final int fontStyle = 0x7f020009;
        public static final int fontVariationSettings = 0x7f02000a;
        public static final int fontWeight = 0x7f02000b;
        public static final int ttcIndex = 0x7f020014;

        private attr() { }
    }
    public static final class color {

        public static final int notification_action_color_filter = 0x7f030004;
        public static final int notification_icon_bg_color = 0x7f030005;
        public static final int ripple_material_light = 0x7f030009;
        public static final int secondary_text_default_material_light = 0x7f03000b;

        private color() { }
    }
    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 0x7f040000;
        public static final int compat_button_inset_vertical_material = 0x7f040001;
        public static final int compat_button_padding_horizontal_material = 0x7f040002;
        public static final int compat_button_padding_vertical_material = 0x7f040003;
        public static final int compat_control_corner_material = 0x7f040004;
        public static final int compat_notification_large_icon_max_height = 0x7f040005;
        public static final int compat_notification_large_icon_max_width = 0x7f040006;
        public static final int notification_action_icon_size = 0x7f040007;
        public static final int notification_action_text_size = 0x7f040008;
        public static final int notification_big_circle_margin = 0x7f040009;
        public static final int notification_content_margin_start = 0x7f04000a;
        public static final int notification_large_icon_height = 0x7f04000b;
        public static final int notification_large_icon_width = 0x7f04000c;
        public static final int notification_main_column_padding_top = 0x7f04000d;
        public static final int notification_media_narrow_margin = 0x7f04000e;
        public static final int notification_right_icon_size = 0x7f04000f;
        public static final int notification_right_side_padding_top = 0x7f040010;
        public static final int notification_small_icon_background_padding = 0x7f040011;
        public static final int notification_small_icon_size_as_large = 0x7f040012;
        public static final int notification_subtext_size = 0x7f040013;
        public static final int notification_top_pad = 0x7f040014;
        public static final int notification_top_pad_large_text = 0x7f040015;

        private dimen() { }
    }
    public static final class drawable {

        public static final int notification_action_background = 0x7f050009;
        public static final int notification_bg = 0x7f05000a;
        public static final int notification_bg_low = 0x7f05000b;
        public static final int notification_bg_low_normal = 0x7f05000c;
        public static final int notification_bg_low_pressed = 0x7f05000d;
        public static final int notification_bg_normal = 0x7f05000e;
        public static final int notification_bg_normal_pressed = 0x7f05000f;
        public static final int notification_icon_background = 0x7f050010;
        public static final int notification_template_icon_bg = 0x7f050011;
        public static final int notification_template_icon_low_bg = 0x7f050012;
        public static final int notification_tile_bg = 0x7f050013;
        public static final int notify_panel_notification_icon_bg = 0x7f050014;

        private drawable() { }
    }
    public static final class id {

        public static final int action_container = 0x7f060001;
        public static final int action_divider = 0x7f060002;
        public static final int action_image = 0x7f060003;
        public static final int action_text = 0x7f060004;
        public static final int actions = 0x7f060005;
        public static final int async = 0x7f060007;
        public static final int blocking = 0x7f060008;
        public static final int chronometer = 0x7f06000f;
        public static final int forever = 0x7f06001d;
        public static final int icon = 0x7f06001e;
        public static final int icon_group = 0x7f06001f;
        public static final int info = 0x7f060021;
        public static final int italic = 0x7f060022;
        public static final int line1 = 0x7f060024;
        public static final int line3 = 0x7f060025;
        public static final int normal = 0x7f06002a;
        public static final int notification_background = 0x7f06002b;
        public static final int notification_main_column = 0x7f06002c;
        public static final int notification_main_column_container = 0x7f06002d;
        public static final int right_icon = 0x7f060030;
        public static final int right_side = 0x7f060031;
        public static final int tag_transition_group = 0x7f060035;
        public static final int tag_unhandled_key_event_manager = 0x7f060036;
        public static final int tag_unhandled_key_listeners = 0x7f060037;
        public static final int text = 0x7f060038;
        public static final int text2 = 0x7f060039;
        public static final int time = 0x7f06003a;
        public static final int title = 0x7f06003d;

        private id() { }
    }
    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 0x7f070001;

        private integer() { }
    }
    public static final class layout {

        public static final int notification_action = 0x7f080003;
        public static final int notification_action_tombstone = 0x7f080004;
        public static final int notification_template_custom_big = 0x7f08000b;
        public static final int notification_template_icon_group = 0x7f08000c;
        public static final int notification_template_part_chronometer = 0x7f080010;
        public static final int notification_template_part_time = 0x7f080011;

        private layout() { }
    }
    public static final class string {

        public static final int status_bar_notification_info_overflow = 0x7f0c0035;

        private string() { }
    }
    public static final class style {

        public static final int TextAppearance_Compat_Notification = 0x7f0d0002;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0d0003;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d0005;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d0008;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d000a;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d000c;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d000d;

        private style() { }
    }
    public static final class styleable {

        public static final int[] ColorStateListItem;
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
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
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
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

        static {
            ColorStateListItem = new int[]{16843173, 16843551, 2130837504};
            FontFamily = new int[]{2130837507, 2130837508, 2130837509, 2130837510, 2130837511, 2130837512};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837506, 2130837513, 2130837514, 2130837515, 2130837524};
            GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColorItem = new int[]{16843173, 16844052};
        }

        private styleable() { }
    }
}
