package br.com.daldelix.lib;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 2130903192;
        public static final int fontProviderAuthority = 2130903194;
        public static final int fontProviderCerts = 2130903195;
        public static final int fontProviderFetchStrategy = 2130903196;
        public static final int fontProviderFetchTimeout = 2130903197;
        public static final int fontProviderPackage = 2130903198;
        public static final int fontProviderQuery = 2130903199;
        public static final int fontStyle = 2130903200;
        public static final int fontWeight = 2130903201;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034209;
        public static final int notification_icon_bg_color = 2131034210;
        public static final int notification_material_background_media_default_color = 2131034211;
        public static final int primary_text_default_material_dark = 2131034216;
        public static final int ripple_material_light = 2131034221;
        public static final int secondary_text_default_material_dark = 2131034222;
        public static final int secondary_text_default_material_light = 2131034223;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099722;
        public static final int activity_vertical_margin = 2131099723;
        public static final int compat_button_inset_horizontal_material = 2131099727;
        public static final int compat_button_inset_vertical_material = 2131099728;
        public static final int compat_button_padding_horizontal_material = 2131099729;
        public static final int compat_button_padding_vertical_material = 2131099730;
        public static final int compat_control_corner_material = 2131099731;
        public static final int notification_action_icon_size = 2131099786;
        public static final int notification_action_text_size = 2131099787;
        public static final int notification_big_circle_margin = 2131099788;
        public static final int notification_content_margin_start = 2131099789;
        public static final int notification_large_icon_height = 2131099790;
        public static final int notification_large_icon_width = 2131099791;
        public static final int notification_main_column_padding_top = 2131099792;
        public static final int notification_media_narrow_margin = 2131099793;
        public static final int notification_right_icon_size = 2131099794;
        public static final int notification_right_side_padding_top = 2131099795;
        public static final int notification_small_icon_background_padding = 2131099796;
        public static final int notification_small_icon_size_as_large = 2131099797;
        public static final int notification_subtext_size = 2131099798;
        public static final int notification_top_pad = 2131099799;
        public static final int notification_top_pad_large_text = 2131099800;

        private dimen() {}
    }

    public static final class drawable {
        public static final int carregando = 2131165275;
        public static final int dimens_teclado = 2131165302;
        public static final int loading = 2131165314;
        public static final int loading_spinner = 2131165315;
        public static final int notification_action_background = 2131165319;
        public static final int notification_bg = 2131165320;
        public static final int notification_bg_low = 2131165321;
        public static final int notification_bg_low_normal = 2131165322;
        public static final int notification_bg_low_pressed = 2131165323;
        public static final int notification_bg_normal = 2131165324;
        public static final int notification_bg_normal_pressed = 2131165325;
        public static final int notification_icon_background = 2131165326;
        public static final int notification_template_icon_bg = 2131165327;
        public static final int notification_template_icon_low_bg = 2131165328;
        public static final int notification_tile_bg = 2131165329;
        public static final int notify_panel_notification_icon_bg = 2131165330;
        public static final int sem_imagem = 2131165331;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230755;
        public static final int blocking = 2131230759;
        public static final int cancel_action = 2131230784;
        public static final int chronometer = 2131230791;
        public static final int end_padder = 2131230823;
        public static final int etPassword = 2131230834;
        public static final int etUser = 2131230837;
        public static final int forever = 2131230847;
        public static final int icon = 2131230859;
        public static final int icon_group = 2131230860;
        public static final int info = 2131230864;
        public static final int italic = 2131230868;
        public static final int line1 = 2131230881;
        public static final int line3 = 2131230882;
        public static final int media_actions = 2131230889;
        public static final int normal = 2131230898;
        public static final int notification_background = 2131230899;
        public static final int notification_main_column = 2131230900;
        public static final int notification_main_column_container = 2131230901;
        public static final int rlMain = 2131230923;
        public static final int right_icon = 2131230920;
        public static final int right_side = 2131230921;
        public static final int status_bar_latest_event_content = 2131230963;
        public static final int text = 2131230967;
        public static final int text2 = 2131230968;
        public static final int time = 2131230975;
        public static final int title = 2131230976;
        public static final int url_btn_fechar = 2131231022;
        public static final int url_main_layout = 2131231023;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296266;

        private integer() {}
    }

    public static final class layout {
        public static final int activity_url = 2131361827;
        public static final int dialog_login = 2131361844;
        public static final int empty = 2131361849;
        public static final int notification_action = 2131361867;
        public static final int notification_action_tombstone = 2131361868;
        public static final int notification_media_action = 2131361869;
        public static final int notification_media_cancel_action = 2131361870;
        public static final int notification_template_big_media = 2131361871;
        public static final int notification_template_big_media_custom = 2131361872;
        public static final int notification_template_big_media_narrow = 2131361873;
        public static final int notification_template_big_media_narrow_custom = 2131361874;
        public static final int notification_template_custom_big = 2131361875;
        public static final int notification_template_icon_group = 2131361876;
        public static final int notification_template_lines_media = 2131361877;
        public static final int notification_template_media = 2131361878;
        public static final int notification_template_media_custom = 2131361879;
        public static final int notification_template_part_chronometer = 2131361880;
        public static final int notification_template_part_time = 2131361881;

        private layout() {}
    }

    public static final class string {
        public static final int login_password = 2131492950;
        public static final int login_user = 2131492951;
        public static final int status_bar_notification_info_overflow = 2131492982;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558406;
        public static final int AppTheme = 2131558407;
        public static final int AppThemeDialog = 2131558408;
        public static final int TextAppearance_Compat_Notification = 2131558662;
        public static final int TextAppearance_Compat_Notification_Info = 2131558663;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558664;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558665;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558666;
        public static final int TextAppearance_Compat_Notification_Media = 2131558667;
        public static final int TextAppearance_Compat_Notification_Time = 2131558668;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558669;
        public static final int TextAppearance_Compat_Notification_Title = 2131558670;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558671;
        public static final int Widget_Compat_NotificationActionContainer = 2131558788;
        public static final int Widget_Compat_NotificationActionText = 2131558789;

        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        static {
            int[] iArr = new int[6];
            iArr[0] = 2130903194;
            iArr[1] = 2130903195;
            iArr[2] = 2130903196;
            iArr[3] = 2130903197;
            iArr[4] = 2130903198;
            iArr[5] = 2130903199;
            FontFamily = iArr;

            iArr = new int[3];
            iArr[0] = 2130903192;
            iArr[1] = 2130903200;
            iArr[2] = 2130903201;
            FontFamilyFont = iArr;
        }

        private styleable() {}
    }

    public static final class xml {
        public static final int pref_empty = 2131689473;

        private xml() {}
    }
}
