package br.com.calvovio.pdv7;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int fastScrollEnabled = 2130903187;
        public static final int fastScrollHorizontalThumbDrawable = 2130903188;
        public static final int fastScrollHorizontalTrackDrawable = 2130903189;
        public static final int fastScrollVerticalThumbDrawable = 2130903190;
        public static final int fastScrollVerticalTrackDrawable = 2130903191;
        public static final int font = 2130903192;
        public static final int fontProviderAuthority = 2130903194;
        public static final int fontProviderCerts = 2130903195;
        public static final int fontProviderFetchStrategy = 2130903196;
        public static final int fontProviderFetchTimeout = 2130903197;
        public static final int fontProviderPackage = 2130903198;
        public static final int fontProviderQuery = 2130903199;
        public static final int fontStyle = 2130903200;
        public static final int fontWeight = 2130903201;
        public static final int layoutManager = 2130903231;
        public static final int reverseLayout = 2130903342;
        public static final int spanCount = 2130903358;
        public static final int stackFromEnd = 2130903364;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {}

        public static final int background_button = 2131034138;
        public static final int background_button2 = 2131034139;
        public static final int background_button3 = 2131034140;
        public static final int background_categoria = 2131034141;
        public static final int background_categoriaselect = 2131034142;
        public static final int background_click = 2131034143;
        public static final int background_confirmar = 2131034144;
        public static final int background_key = 2131034147;
        public static final int background_pedido = 2131034150;
        public static final int background_produto = 2131034151;
        public static final int background_produtoinativo = 2131034152;
        public static final int background_produtoselect = 2131034153;
        public static final int fontcolor_produto = 2131034190;
        public static final int fontcolor_produtoinativo = 2131034191;
        public static final int minMax = 2131034208;
        public static final int notification_action_color_filter = 2131034209;
        public static final int notification_icon_bg_color = 2131034210;
        public static final int notification_material_background_media_default_color = 2131034211;
        public static final int primary_text_default_material_dark = 2131034216;
        public static final int ripple_material_light = 2131034221;
        public static final int secondary_text_default_material_dark = 2131034222;
        public static final int secondary_text_default_material_light = 2131034223;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131099722;
        public static final int activity_vertical_margin = 2131099723;
        public static final int categoria_height = 2131099724;
        public static final int categoria_width = 2131099725;
        public static final int compat_button_inset_horizontal_material = 2131099727;
        public static final int compat_button_inset_vertical_material = 2131099728;
        public static final int compat_button_padding_horizontal_material = 2131099729;
        public static final int compat_button_padding_vertical_material = 2131099730;
        public static final int compat_control_corner_material = 2131099731;
        public static final int fastscroll_default_thickness = 2131099772;
        public static final int fastscroll_margin = 2131099773;
        public static final int fastscroll_minimum_range = 2131099774;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099782;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099783;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099784;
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
        public static final int produto_height = 2131099801;
        public static final int produto_width = 2131099802;
        public static final int teclado_key_height = 2131099803;
        public static final int teclado_key_size = 2131099804;
        public static final int teclado_key_size2x = 2131099805;
        public static final int teclado_key_width = 2131099806;
        public static final int teclado_key_width05x = 2131099807;
        public static final int teclado_key_width25x = 2131099808;
        public static final int teclado_key_width3x = 2131099809;
        public static final int teclado_margin = 2131099810;
        public static final int teclado_margin05 = 2131099811;
        public static final int teclado_margin2x = 2131099812;
    }

    public static final class drawable {
        private drawable() {}

        public static final int carregando = 2131165275;
        public static final int delete = 2131165295;
        public static final int dimens_teclado = 2131165302;
        public static final int ic_launcher = 2131165310;
        public static final int ic_launcher_cfg = 2131165311;
        public static final int loading = 2131165314;
        public static final int loading_spinner = 2131165315;
        public static final int mais = 2131165316;
        public static final int menos = 2131165317;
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
        public static final int viagem = 2131165335;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230755;
        public static final int blocking = 2131230759;
        public static final int bt0 = 2131230761;
        public static final int bt1 = 2131230762;
        public static final int bt2 = 2131230763;
        public static final int bt3 = 2131230764;
        public static final int bt4 = 2131230765;
        public static final int bt5 = 2131230766;
        public static final int bt6 = 2131230767;
        public static final int bt7 = 2131230768;
        public static final int bt8 = 2131230769;
        public static final int bt9 = 2131230770;
        public static final int btBack = 2131230771;
        public static final int btCANCELAR = 2131230772;
        public static final int btCONFIRMAR = 2131230773;
        public static final int btCancel = 2131230774;
        public static final int btEnter = 2131230776;
        public static final int btFecharConta = 2131230777;
        public static final int btOK = 2131230778;
        public static final int btReset = 2131230779;
        public static final int btnMaisPessoas = 2131230781;
        public static final int btnMenosPessoas = 2131230782;
        public static final int cancel_action = 2131230784;
        public static final int chkViagem = 2131230790;
        public static final int chronometer = 2131230791;
        public static final int elvModificacoes = 2131230821;
        public static final int end_padder = 2131230823;
        public static final int etCliente = 2131230826;
        public static final int etClienteCPF = 2131230827;
        public static final int etClienteNascimento = 2131230828;
        public static final int etClienteNome = 2131230829;
        public static final int etClienteRG = 2131230830;
        public static final int etCpf = 2131230831;
        public static final int etNumeroPessoas = 2131230832;
        public static final int etOBS = 2131230833;
        public static final int etPassword = 2131230834;
        public static final int etQTD = 2131230835;
        public static final int etRef = 2131230836;
        public static final int etUser = 2131230837;
        public static final int flLoading = 2131230846;
        public static final int forever = 2131230847;
        public static final int icon = 2131230859;
        public static final int icon_group = 2131230860;
        public static final int info = 2131230864;
        public static final int info_main = 2131230865;
        public static final int info_pg = 2131230866;
        public static final int italic = 2131230868;
        public static final int item_touch_helper_previous_elevation = 2131230869;
        public static final int ivDelete1 = 2131230870;
        public static final int ivDelete2 = 2131230871;
        public static final int ivFoto = 2131230872;
        public static final int ivMais = 2131230873;
        public static final int ivMenos = 2131230874;
        public static final int lblModificacaoGroup = 2131230878;
        public static final int line1 = 2131230881;
        public static final int line3 = 2131230882;
        public static final int llModificacoes = 2131230886;
        public static final int media_actions = 2131230889;
        public static final int normal = 2131230898;
        public static final int notification_background = 2131230899;
        public static final int notification_main_column = 2131230900;
        public static final int notification_main_column_container = 2131230901;
        public static final int preco_descricao = 2131230912;
        public static final int preco_preco = 2131230913;
        public static final int rcv_modificacoes = 2131230917;
        public static final int right_icon = 2131230920;
        public static final int right_side = 2131230921;
        public static final int rlItem = 2131230922;
        public static final int rlMain = 2131230923;
        public static final int status_bar_latest_event_content = 2131230963;
        public static final int text = 2131230967;
        public static final int text2 = 2131230968;
        public static final int time = 2131230975;
        public static final int title = 2131230976;
        public static final int tvCancelar = 2131230987;
        public static final int tvCategoria = 2131230988;
        public static final int tvCliente = 2131230989;
        public static final int tvClienteCPF = 2131230990;
        public static final int tvClienteNascimento = 2131230991;
        public static final int tvClienteNome = 2131230992;
        public static final int tvClienteRG = 2131230993;
        public static final int tvDescricao = 2131230997;
        public static final int tvErro = 2131230999;
        public static final int tvFecharConta = 2131231000;
        public static final int tvInfo = 2131231001;
        public static final int tvModificacao = 2131231004;
        public static final int tvOBS = 2131231005;
        public static final int tvPedidoProduto = 2131231006;
        public static final int tvPedidoQTD = 2131231007;
        public static final int tvPedidoValor = 2131231008;
        public static final int tvProduto = 2131231009;
        public static final int tvProdutoInativo = 2131231010;
        public static final int tvQTD = 2131231012;
        public static final int tvValor = 2131231016;
        public static final int tv_min_max = 2131231018;
        public static final int tv_nome_produto = 2131231019;
        public static final int url_btn_fechar = 2131231022;
        public static final int url_main_layout = 2131231023;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296266;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_url = 2131361827;
        public static final int dialog_cliente = 2131361842;
        public static final int dialog_erro = 2131361843;
        public static final int dialog_login = 2131361844;
        public static final int dialog_modificacoes = 2131361845;
        public static final int dialog_modificacoes_avancado = 2131361846;
        public static final int dialog_preco = 2131361847;
        public static final int dialog_referencia = 2131361848;
        public static final int empty = 2131361849;
        public static final int fragment_informacoes = 2131361853;
        public static final int fragment_teclado = 2131361857;
        public static final int item_categoria = 2131361858;
        public static final int item_modificacao = 2131361859;
        public static final int item_modificacao_assistente = 2131361860;
        public static final int item_modificacao_group = 2131361861;
        public static final int item_modificacao_item = 2131361862;
        public static final int item_pedido = 2131361863;
        public static final int item_pedido_modificacao = 2131361864;
        public static final int item_produto = 2131361865;
        public static final int item_produtofoto = 2131361866;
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
        public static final int pref_reset = 2131361883;
    }

    public static final class string {
        private string() {}

        public static final int backspace = 2131492907;
        public static final int dimens_name = 2131492935;
        public static final int hello_blank_fragment = 2131492942;
        public static final int login_password = 2131492950;
        public static final int login_user = 2131492951;
        public static final int pref_clear = 2131492964;
        public static final int pref_clearinfo = 2131492965;
        public static final int pref_definicoes_no_server = 2131492966;
        public static final int pref_header_prog = 2131492967;
        public static final int pref_header_progsummary = 2131492968;
        public static final int pref_header_server = 2131492969;
        public static final int pref_header_serversummary = 2131492970;
        public static final int pref_identificacao = 2131492971;
        public static final int pref_info = 2131492972;
        public static final int pref_mesa = 2131492973;
        public static final int pref_reset = 2131492974;
        public static final int pref_resetinfo = 2131492975;
        public static final int pref_server = 2131492976;
        public static final int pref_terminal = 2131492977;
        public static final int pref_terminalinfo = 2131492978;
        public static final int status_bar_notification_info_overflow = 2131492982;
    }

    public static final class style {
        private style() {}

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
        public static final int keyButton = 2131558801;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = new int[]{2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{2130903192, 2130903200, 2130903201};
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130903187, 2130903188, 2130903189, 2130903190, 2130903191, 2130903231, 2130903342, 2130903358, 2130903364};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }

    public static final class xml {
        private xml() {}

        public static final int pref_headers = 2131689474;
        public static final int pref_prog = 2131689475;
        public static final int pref_server = 2131689476;
        public static final int pref_empty = 2131689473;
    }
}
