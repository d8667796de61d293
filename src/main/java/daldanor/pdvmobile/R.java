package daldanor.pdvmobile;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int metaButtonBarButtonStyle = 2130903853;
        public static final int metaButtonBarStyle = 2130903854;
    }

    public static final class color {
        private color() {
        }

        public static final int black_overlay = 2131034145;
        public static final int colorAccent = 2131034160;
        public static final int colorAccentDark = 2131034161;
        public static final int colorBlackOpacity = 2131034162;
        public static final int colorPrimary = 2131034163;
        public static final int colorPrimaryDark = 2131034164;
        public static final int colorWhite = 2131034165;
        public static final int white_background = 2131034893;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int height_logo_inicial_carregamento_app = 2131099796;
        public static final int width_logo_inicial_carregamento_app = 2131100465;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int borda_cima = 2131165306;
        public static final int ic_launcher_background = 2131165384;
        public static final int ic_launcher_foreground = 2131165385;
        public static final int iconepdf = 2131165394;
    }

    public static final class id {
        private id() {
        }

        public static final int areaGravarCancelar = 2131230803;
        public static final int btnAlterarDados = 2131230824;
        public static final int btnBaixarVersao = 2131230826;
        public static final int btnConfgInstalacaoCancelar = 2131230831;
        public static final int btnConfgInstalacaoGravar = 2131230832;
        public static final int btnConfgInstalacaoMonitor = 2131230833;
        public static final int btnExtrairLog = 2131230838;
        public static final int btnFecharLog = 2131230840;
        public static final int btnFecharMonitor = 2131230841;
        public static final int btnLimpaCrash = 2131230845;
        public static final int btnMaisInfo = 2131230847;
        public static final int btnStackTrace = 2131230849;
        public static final int button2 = 2131230850;
        public static final int cardView = 2131230857;
        public static final int cardViewImagem = 2131230858;
        public static final int constraintLayoutConfig = 2131230884;
        public static final int edtConfigGuid = 2131230935;
        public static final int edtConfigLoja = 2131230936;
        public static final int edtConfigPdv = 2131230937;
        public static final int edtConfigServidor = 2131230938;
        public static final int email = 2131230942;
        public static final int empty_list_view = 2131230944;
        public static final int gifDaldanor = 2131230975;
        public static final int imageView = 2131230999;
        public static final int imgStatusRede = 2131231003;
        public static final int layoutErro = 2131231021;
        public static final int layoutLogsSincronizacao = 2131231025;
        public static final int layout_endereco = 2131231027;
        public static final int layout_politica_privacidade = 2131231029;
        public static final int layout_principal_tela = 2131231030;
        public static final int lbDaldanorLoja = 2131231031;
        public static final int lbEmail = 2131231035;
        public static final int lbEmailValor = 2131231036;
        public static final int lbExibirLog = 2131231037;
        public static final int lbInicializandoDispositivo = 2131231038;
        public static final int lbLicenca = 2131231041;
        public static final int lbSite = 2131231044;
        public static final int lbSiteLink = 2131231045;
        public static final int lbStatus = 2131231046;
        public static final int lbStatusSefaz = 2131231047;
        public static final int lbTelefone = 2131231048;
        public static final int lbTelefoneValor = 2131231049;
        public static final int lbUltimaCarga = 2131231050;
        public static final int lbVersaoApp = 2131231051;
        public static final int lbVersaoAppValor = 2131231052;
        public static final int lbVersaoCore = 2131231053;
        public static final int lbVersaoCoreValor = 2131231054;
        public static final int lbVersaoSoDisp = 2131231055;
        public static final int lblPoliticaPrivacidade2 = 2131231056;
        public static final int lbstatusErro = 2131231057;
        public static final int lstLogsMonitor = 2131231069;
        public static final int pdf = 2131231180;
        public static final int pdfView = 2131231181;
        public static final int scrlExibirLog = 2131231210;
        public static final int scrollViewSobre = 2131231216;
        public static final int site = 2131231238;
        public static final int telefone = 2131231288;
        public static final int textInputLayout = 2131231293;
        public static final int textInputLayout1 = 2131231294;
        public static final int textInputLayout2 = 2131231295;
        public static final int textInputLayout3 = 2131231296;
        public static final int tvError = 2131231338;
        public static final int txtUltimaCarga = 2131231355;
        public static final int versao_app = 2131231361;
        public static final int versao_core = 2131231362;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_daldanor_exibe_log = 2131427356;
        public static final int activity_daldanor_monitor = 2131427357;
        public static final int activity_config_instalacao = 2131427358;
        public static final int activity_fale_conosco = 2131427359;
        public static final int activity_politica_privacidade = 2131427360;
        public static final int content_daldanor_splash_screen = 2131427361;
        public static final int layout = 2131427383;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int daldanor = 2131558400;
        public static final int dinheiro = 2131558401;
        public static final int ic_launcher = 2131558402;
        public static final int ic_launcher_round = 2131558403;
        public static final int logo_daldanor = 2131558404;
        public static final int logo_cupom_verde = 2131558405;
        public static final int logotipo_daldanor = 2131558406;
        public static final int pdv_icone = 2131558407;
        public static final int presente = 2131558408;
        public static final int refeicao_alimentacao = 2131558409;
        public static final int sem_imagem_branco = 2131558410;
        public static final int sys_daldanor_alerta = 2131558411;
        public static final int sys_daldanor_correto = 2131558412;
        public static final int sys_daldanor_erro = 2131558413;
        public static final int sys_icone_backspace = 2131558414;
        public static final int sys_icone_cartao = 2131558416;
        public static final int sys_icone_casa_fundo = 2131558417;
        public static final int sys_icone_fin_cartao = 2131558418;
        public static final int sys_icone_fin_dinheiro = 2131558419;
        public static final int sys_icone_funcao = 2131558420;
        public static final int sys_icone_funcao_preenchido = 2131558421;
        public static final int sys_icone_mais = 2131558423;
        public static final int sys_icone_pagamento = 2131558424;
        public static final int sys_icone_pagamento_fundo = 2131558425;
        public static final int sys_icone_pagamento_preenchido = 2131558426;
        public static final int sys_icone_pedido = 2131558427;
        public static final int sys_icone_pesquisa = 2131558428;
        public static final int sys_icone_sacola = 2131558429;
        public static final int sys_icone_sacola_fundo = 2131558430;
        public static final int sys_icone_sacola_preenchido = 2131558431;
        public static final int sys_icone_talheres_fundo = 2131558432;
        public static final int sys_icone_vezes = 2131558433;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755038;
        public static final int btnLog = 2131755048;
        public static final int cancelar = 2131755069;
        public static final int coo = 2131755074;
        public static final int debugger = 2131755075;
        public static final int debugger_dao = 2131755076;
        public static final int dummy_content = 2131755080;
        public static final int efetuarCarga = 2131755081;
        public static final int fechar_app = 2131755088;
        public static final int flavor_name = 2131755089;
        public static final int gravar = 2131755090;
        public static final int nao_app = 2131755204;
        public static final int nf = 2131755205;
        public static final int sim_app = 2131755219;
        public static final int teste_resolucao = 2131755221;
        public static final int teste_resolucao_app = 2131755222;
        public static final int texto_codigo_loja = 2131755223;
        public static final int texto_codigo_pdv = 2131755224;
        public static final int texto_endereco_servidor = 2131755225;
        public static final int texto_gravar_app = 2131755227;
        public static final int texto_identificao_dispositivo = 2131755228;
        public static final int title_activity_config_instalacao = 2131755229;
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = 2131820555;
        public static final int FullscreenActionBarStyle = 2131820836;
        public static final int FullscreenTheme = 2131820837;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] ButtonBarContainerTheme = {2130903853, 2130903854};
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;
    }

    public static final class xml {
        private xml() {
        }

        public static final int provider_paths = 2131951616;
    }
}
