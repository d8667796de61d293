package br.com.daldanor.pdvmidware;

public final class R {
    private R() {
    }

    public static final class mipmap {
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
        public static final int sys_icone_camera = 2131558415;
        public static final int sys_icone_cartao = 2131558416;
        public static final int sys_icone_casa_fundo = 2131558417;
        public static final int sys_icone_fin_cartao = 2131558418;
        public static final int sys_icone_fin_dinheiro = 2131558419;
        public static final int sys_icone_funcao = 2131558420;
        public static final int sys_icone_funcao_preenchido = 2131558421;
        public static final int sys_icone_lixeira = 2131558422;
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

        private mipmap() {
        }
    }

    public static final class integer {
        public static final int qtde_colunas_pagamentos = 2131296322;

        private integer() {
        }
    }

    public static final class string {
        public static final int app_name_core = 2131755039;
        public static final int acrescimo = 2131755035;
        public static final int alterar_quantidade = 2131755036;
        public static final int desconto = 2131755078;
        public static final int descricao_do_item = 2131755079;
        public static final int fechar = 2131755087;
        public static final int nao = 2131755203;
        public static final int sim = 2131755218;
        public static final int teste_resolucao = 2131755221;
        public static final int texto_exemplo_text_view = 2131755226;
        public static final int valor_0_00 = 2131755230;
        public static final int valor_9_999_99 = 2131755231;
        public static final int valor_da_venda = 2131755232;
        public static final int valor_liquido = 2131755233;

        private string() {
        }
    }

    public static final class style {
        public static final int FullScreenDialogo = 2131820835;

        private style() {
        }
    }

    public static final class drawable {
        public static final int borda_cima = 2131165306;
        public static final int carregando = 2131165315;
        public static final int frame01 = 2131165325;
        public static final int frame02 = 2131165326;
        public static final int frame03 = 2131165327;
        public static final int frame04 = 2131165328;
        public static final int frame05 = 2131165329;
        public static final int frame06 = 2131165330;
        public static final int frame07 = 2131165331;
        public static final int frame08 = 2131165332;
        public static final int frame09 = 2131165333;
        public static final int frame10 = 2131165334;
        public static final int frame11 = 2131165335;
        public static final int frame12 = 2131165336;
        public static final int frame13 = 2131165337;
        public static final int frame14 = 2131165338;
        public static final int frame15 = 2131165339;
        public static final int frame16 = 2131165340;
        public static final int frame17 = 2131165341;
        public static final int frame18 = 2131165342;
        public static final int frame19 = 2131165343;
        public static final int frame20 = 2131165344;
        public static final int frame21 = 2131165345;
        public static final int frame22 = 2131165346;
        public static final int frame23 = 2131165347;
        public static final int frame24 = 2131165348;
        public static final int frame25 = 2131165349;
        public static final int frame26 = 2131165350;
        public static final int frame27 = 2131165351;
        public static final int frame28 = 2131165352;
        public static final int frame29 = 2131165353;
        public static final int frame30 = 2131165354;
        public static final int frame31 = 2131165355;
        public static final int frame32 = 2131165356;
        public static final int frame33 = 2131165357;
        public static final int frame34 = 2131165358;
        public static final int frame35 = 2131165359;
        public static final int frame36 = 2131165360;
        public static final int frame37 = 2131165361;
        public static final int frame38 = 2131165362;
        public static final int frame39 = 2131165363;
        public static final int frame40 = 2131165364;
        public static final int frame41 = 2131165365;
        public static final int frame42 = 2131165366;
        public static final int frame43 = 2131165367;
        public static final int frame44 = 2131165368;
        public static final int frame45 = 2131165369;
        public static final int frame46 = 2131165370;
        public static final int frame47 = 2131165371;
        public static final int frame48 = 2131165372;
        public static final int frame49 = 2131165373;
        public static final int iconepdf = 2131165394;
        public static final int ic_launcher_background = 2131165384;
        public static final int ic_launcher_foreground = 2131165385;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnAcrescimoVendaItem = 2131230823;
        public static final int btnAlterarQtdeVendaItem = 2131230825;
        public static final int btnBluetoothDesconectar = 2131230827;
        public static final int btnBluetoothFechar = 2131230828;
        public static final int btnBluetoothRecarregar = 2131230829;
        public static final int btnCancelarElemento = 2131230830;
        public static final int btnConfirmarElemento = 2131230834;
        public static final int btnDecrementaCategoriaElemento = 2131230835;
        public static final int btnDecrementaElementoSpinner = 2131230836;
        public static final int btnDescontoVendaItem = 2131230837;
        public static final int btnFecharDialogoAltVendaItem = 2131230839;
        public static final int btnIncrementaCategoriaElemento = 2131230842;
        public static final int btnIncrementaElementoSpinner = 2131230843;
        public static final int btnLayoutBluetooth = 2131230844;
        public static final int btnLimpaFiltro = 2131230846;
        public static final int btnPesquisaFiltro = 2131230848;
        public static final int cardPaiObrigatorio = 2131230856;
        public static final int cbDescricaoSelecaoCheck = 2131230860;
        public static final int conteudoLayoutCardapio = 2131230888;
        public static final int edtPesquisaFiltro = 2131230939;
        public static final int edtlayoutFinalizadora = 2131230940;
        public static final int grdBluetoothItens = 2131230981;
        public static final int imgCategoriaMercadoria = 2131231000;
        public static final int imgElementoMercadoria = 2131231001;
        public static final int imgElementoSelecao = 2131231002;
        public static final int img_item_venda_deleta = 2131231004;
        public static final int imglayoutFinalizadora = 2131231005;
        public static final int layoutCabecalho = 2131231019;
        public static final int layoutConteudoElementos = 2131231020;
        public static final int layoutLinha = 2131231022;
        public static final int layoutLinhaElementoMercadoriaBaixo = 2131231023;
        public static final int layoutLinhaElementoMercadoriaTopo = 2131231024;
        public static final int layout_corpo_item_venda = 2131231026;
        public static final int layout_finalizadora = 2131231028;
        public static final int lbBluetoothEndereco = 2131231032;
        public static final int lbBluetoothName = 2131231033;
        public static final int lbBluetoothTitulo = 2131231034;
        public static final int lbLayoutBluetoothEndereco = 2131231039;
        public static final int lbLayoutBluetoothName = 2131231040;
        public static final int lbProgressBarTexto = 2131231042;
        public static final int lbQtdeElemento = 2131231043;
        public static final int listItensPesquisaFiltro = 2131231064;
        public static final int listaHorizontalTopo = 2131231067;
        public static final int listaVerticalEsquerda = 2131231068;
        public static final int painelPesquisaFiltro = 2131231171;
        public static final int pnlBluetoothStatus = 2131231185;
        public static final int scrollMercadoriaElementos = 2131231214;
        public static final int teste = 2131231289;
        public static final int textView26 = 2131231301;
        public static final int textView27 = 2131231302;
        public static final int tvDescricaoCategoriaMercadoria = 2131231331;
        public static final int tvDescricaoElementoMercadoria = 2131231332;
        public static final int tvDescricaoElementoSelecaoSpinner = 2131231333;
        public static final int tvDescricaoElementoSelecaoUnica = 2131231334;
        public static final int tvDescricaoPaiElemento = 2131231335;
        public static final int tvDescricaoVendaItem = 2131231336;
        public static final int tvDetalhesElementoMercadoria = 2131231337;
        public static final int tvPaiObrigatorio = 2131231339;
        public static final int tvPrecoCategoriaMercadoria = 2131231340;
        public static final int tvPrecoSelecao = 2131231341;
        public static final int tvQtdeMercadoriaElemento = 2131231342;
        public static final int tvQtdePaiElemento = 2131231343;
        public static final int tvSubdescricaoPaiQtde = 2131231344;
        public static final int tvTituloAcrescimo = 2131231345;
        public static final int tvTituloDesconto = 2131231346;
        public static final int tvTituloLiquido = 2131231347;
        public static final int tvTituloVenda = 2131231348;
        public static final int tvValorAcrescimoVendaItem = 2131231349;
        public static final int tvValorDescontoVendaItem = 2131231350;
        public static final int tvValorLiquidVendaItem = 2131231351;
        public static final int tvValorTotalElemento = 2131231352;
        public static final int tvValorVendaItem = 2131231353;
        public static final int tv_informativo_item = 2131231354;
        public static final int giftsat = 2131230976;

        private id() {
        }
    }

    public static final class dimen {
        public static final int height_logo_inicial_carregamento = 2131099795;
        public static final int padding_icone_excluir = 2131100445;
        public static final int size_icone_pagamento = 2131100446;
        public static final int texto_grande = 2131100451;
        public static final int texto_item_navegacao = 2131100452;
        public static final int texto_medio = 2131100453;
        public static final int texto_pequeno = 2131100454;
        public static final int textsize_pergunta = 2131100455;
        public static final int width_logo_inicial_carregamento = 2131100464;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int dialogo_item_mercadoria_elemento = 2131427379;
        public static final int dialogo_daldanor_bluetooth = 2131427378;
        public static final int dialogo_item_venda = 2131427380;
        public static final int layout_cardapio_mercadoria_horizontal = 2131427384;
        public static final int layout_cardapio_mercadoria_vertical = 2131427385;
        public static final int layout_digitacao_pesquisa_mercadoria = 2131427386;
        public static final int layout_elementos_cabecalho_lista = 2131427387;
        public static final int layout_elementos_selecao_check = 2131427388;
        public static final int layout_elementos_selecao_spinner = 2131427389;
        public static final int layout_elementos_selecao_unica = 2131427390;
        public static final int layout_finalizadora = 2131427391;
        public static final int layout_item_bluetooth = 2131427392;
        public static final int layout_item_categoria_mercadoria = 2131427393;
        public static final int layout_item_grid = 2131427394;
        public static final int layout_item_helper = 2131427395;
        public static final int layout_item_produto = 2131427396;

        private layout() {
        }
    }

    public static final class color {
        public static final int black_overlay = 2131034145;
        public static final int colorAccent = 2131034160;
        public static final int colorAccentDark = 2131034161;
        public static final int colorBlackOpacity = 2131034162;
        public static final int colorPrimary = 2131034163;
        public static final int colorPrimaryDark = 2131034164;
        public static final int colorWhite = 2131034165;
        public static final int white_background = 2131034893;

        private color() {
        }
    }

    public static final class raw {
        public static final int beep1 = 2131689472;

        private raw() {
        }
    }
}
