package net.belvevo.sdk.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968876;
        public static final int fontProviderAuthority = 2130968878;
        public static final int fontProviderCerts = 2130968879;
        public static final int fontProviderFetchStrategy = 2130968880;
        public static final int fontProviderFetchTimeout = 2130968881;
        public static final int fontProviderPackage = 2130968882;
        public static final int fontProviderQuery = 2130968883;
        public static final int fontStyle = 2130968885;
        public static final int fontWeight = 2130968887;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099810;
        public static final int notification_icon_bg_color = 2131099811;
        public static final int notification_material_background_media_default_color = 2131099812;
        public static final int primary_text_default_material_dark = 2131099818;
        public static final int ripple_material_light = 2131099824;
        public static final int secondary_text_default_material_dark = 2131099825;
        public static final int secondary_text_default_material_light = 2131099826;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165316;
        public static final int compat_button_inset_vertical_material = 2131165317;
        public static final int compat_button_padding_horizontal_material = 2131165318;
        public static final int compat_button_padding_vertical_material = 2131165319;
        public static final int compat_control_corner_material = 2131165320;
        public static final int notification_action_icon_size = 2131165379;
        public static final int notification_action_text_size = 2131165380;
        public static final int notification_big_circle_margin = 2131165381;
        public static final int notification_content_margin_start = 2131165382;
        public static final int notification_large_icon_height = 2131165383;
        public static final int notification_large_icon_width = 2131165384;
        public static final int notification_main_column_padding_top = 2131165385;
        public static final int notification_media_narrow_margin = 2131165386;
        public static final int notification_right_icon_size = 2131165387;
        public static final int notification_right_side_padding_top = 2131165388;
        public static final int notification_small_icon_background_padding = 2131165389;
        public static final int notification_small_icon_size_as_large = 2131165390;
        public static final int notification_subtext_size = 2131165391;
        public static final int notification_top_pad = 2131165392;
        public static final int notification_top_pad_large_text = 2131165393;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231132;
        public static final int notification_bg = 2131231133;
        public static final int notification_bg_low = 2131231134;
        public static final int notification_bg_low_normal = 2131231135;
        public static final int notification_bg_low_pressed = 2131231136;
        public static final int notification_bg_normal = 2131231137;
        public static final int notification_bg_normal_pressed = 2131231138;
        public static final int notification_icon_background = 2131231139;
        public static final int notification_template_icon_bg = 2131231140;
        public static final int notification_template_icon_low_bg = 2131231141;
        public static final int notification_tile_bg = 2131231142;
        public static final int notify_panel_notification_icon_bg = 2131231143;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131361840;
        public static final int action_container = 2131361851;
        public static final int action_divider = 2131361853;
        public static final int action_image = 2131361854;
        public static final int action_text = 2131361861;
        public static final int actions = 2131361862;
        public static final int async = 2131361950;
        public static final int blocking = 2131361965;
        public static final int cancel_action = 2131361981;
        public static final int chronometer = 2131361994;
        public static final int end_padder = 2131362049;
        public static final int forever = 2131362093;
        public static final int icon = 2131362124;
        public static final int icon_group = 2131362126;
        public static final int info = 2131362137;
        public static final int italic = 2131362142;
        public static final int line1 = 2131362156;
        public static final int line3 = 2131362157;
        public static final int media_actions = 2131362297;
        public static final int normal = 2131362352;
        public static final int notification_background = 2131362355;
        public static final int notification_main_column = 2131362356;
        public static final int notification_main_column_container = 2131362357;
        public static final int right_icon = 2131362399;
        public static final int right_side = 2131362400;
        public static final int status_bar_latest_event_content = 2131362458;
        public static final int text = 2131362481;
        public static final int text2 = 2131362482;
        public static final int time = 2131362492;
        public static final int title = 2131362496;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427333;
        public static final int google_play_services_version = 2131427341;
        public static final int status_bar_notification_info_maxnum = 2131427345;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558523;
        public static final int notification_action_tombstone = 2131558524;
        public static final int notification_media_action = 2131558525;
        public static final int notification_media_cancel_action = 2131558526;
        public static final int notification_template_big_media = 2131558527;
        public static final int notification_template_big_media_custom = 2131558528;
        public static final int notification_template_big_media_narrow = 2131558529;
        public static final int notification_template_big_media_narrow_custom = 2131558530;
        public static final int notification_template_custom_big = 2131558531;
        public static final int notification_template_icon_group = 2131558532;
        public static final int notification_template_lines_media = 2131558533;
        public static final int notification_template_media = 2131558534;
        public static final int notification_template_media_custom = 2131558535;
        public static final int notification_template_part_chronometer = 2131558536;
        public static final int notification_template_part_time = 2131558537;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131886182;
        public static final int status_bar_notification_info_overflow = 2131886340;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131951940;
        public static final int TextAppearance_Compat_Notification_Info = 2131951941;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131951942;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131951943;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131951944;
        public static final int TextAppearance_Compat_Notification_Media = 2131951945;
        public static final int TextAppearance_Compat_Notification_Time = 2131951946;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131951947;
        public static final int TextAppearance_Compat_Notification_Title = 2131951948;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131951949;
        public static final int Widget_Compat_NotificationActionContainer = 2131952067;
        public static final int Widget_Compat_NotificationActionText = 2131952068;

        private style() {
        }
    }

    public static final class styleable {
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
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = {
                2130968878,
                2130968879,
                2130968880,
                2130968881,
                2130968882,
                2130968883,
                2130968884
        };
        public static final int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130968876,
                2130968885,
                2130968886,
                2130968887,
                2130969268
        };

        private styleable() {
        }
    }
}
