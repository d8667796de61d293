// Stand-in for the store's server (DaldanorPdvServer): HTTP on a loopback port. It answers the app's
// downloads (GET /DaldanorPdvServer/atualiza/baixar-versao, as DaldanorDownloadCore asks) and the
// core stand-in's load (GET /DaldanorPdvServer/pdv/carga), and keeps which GUID holds each store/PDV.
// A run tells it what it holds.
package daldanor.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServidorLoja {

    /** A file the server offers: name, version and the folder it comes from, as its lists give them. */
    private static class Arquivo {
        final String versao;
        final String caminho;
        final byte[] conteudo;

        Arquivo(String versao, String caminho, byte[] conteudo) {
            this.versao = versao;
            this.caminho = caminho;
            this.conteudo = conteudo;
        }
    }

    private HttpServer http;
    private byte[] core;
    private byte[] apk;
    private int versaoApk;
    private final Map<String, Arquivo> sitef = new LinkedHashMap<>();
    private final Map<String, Arquivo> bibliotecas = new LinkedHashMap<>();
    private final JsonObject carga = new JsonObject();
    private final List<JsonObject> pedidos = Collections.synchronizedList(new ArrayList<>());
    /** The GUID that holds each store/PDV ("loja/pdv"), from the first load asked for it. */
    private final Map<String, String> guids = new HashMap<>();

    public ServidorLoja() {
        carga.addProperty("loja", "Mercado Daldanor");
        carga.addProperty("sefaz", "Serviço em operação");
        carga.addProperty("teclado", "android");
        carga.addProperty("sitef", false);
        JsonArray produtos = new JsonArray();
        produtos.add(produto("7891000100103", "Arroz tipo 1 5kg", 24.90));
        produtos.add(produto("7891000055502", "Feijão carioca 1kg", 8.49));
        produtos.add(produto("7894900011517", "Refrigerante 2L", 9.99));
        carga.add("produtos", produtos);
        carga.add("leiaute", JsonParser.parseString("{\"telas\":["
                + "{\"monitor\":1,\"componentes\":["
                + "{\"tipo\":\"titulo\",\"texto\":\"Caixa livre\"},"
                + "{\"tipo\":\"visor\",\"texto\":\"Passe o código do produto\"},"
                + "{\"tipo\":\"botao\",\"texto\":\"Ler código (F4)\",\"tecla\":134},"
                + "{\"tipo\":\"botao\",\"texto\":\"Finalizar venda (F2)\",\"tecla\":132},"
                + "{\"tipo\":\"botao\",\"texto\":\"Configuração (F10)\",\"tecla\":140}]},"
                + "{\"monitor\":2,\"componentes\":["
                + "{\"tipo\":\"titulo\",\"texto\":\"Bem-vindo\"},"
                + "{\"tipo\":\"visor\",\"texto\":\"Caixa livre\"}]}]}"));
    }

    private static JsonObject produto(String codigo, String descricao, double preco) {
        JsonObject produto = new JsonObject();
        produto.addProperty("codigo", codigo);
        produto.addProperty("descricao", descricao);
        produto.addProperty("preco", preco);
        return produto;
    }

    /** Listens on a free loopback port; answers with the server address, e.g. http://127.0.0.1:40123. */
    public String inicia() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/DaldanorPdvServer/atualiza/baixar-versao", this::baixarVersao);
        http.createContext("/DaldanorPdvServer/pdv/carga", this::carga);
        http.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void para() {
        if (http != null)
            http.stop(0);
    }

    /** The core file ({@code pdvcore.aar}) it offers; null for none. */
    public void setCore(byte[] core) {
        this.core = core;
    }

    public void setCore(File core) throws IOException {
        setCore(Files.readAllBytes(core.toPath()));
    }

    /** An app file offered to apps whose version code is lower than {@code versao}; null for none. */
    public void setAtualizacaoApp(int versao, byte[] apk) {
        this.versaoApk = versao;
        this.apk = apk;
    }

    public void adicionaSitef(String nome, String versao, String caminho, byte[] conteudo) {
        sitef.put(nome, new Arquivo(versao, caminho, conteudo));
    }

    public void adicionaBiblioteca(String nome, String versao, String caminho, byte[] conteudo) {
        bibliotecas.put(nome, new Arquivo(versao, caminho, conteudo));
    }

    /** The PDV load the core fetches (store name, SEFAZ status, products, screen layout...): edit it freely. */
    public JsonObject getCarga() {
        return carga;
    }

    /** Every request's {@code comandos} header, with the path asked under "path". */
    public List<JsonObject> getPedidos() {
        return pedidos;
    }

    public static String md5(byte[] dados) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(dados))
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject comandos(HttpExchange troca) {
        String cabecalho = troca.getRequestHeaders().getFirst("comandos");
        JsonObject comandos = cabecalho == null ? new JsonObject() : JsonParser.parseString(cabecalho).getAsJsonObject();
        JsonObject pedido = comandos.deepCopy();
        pedido.addProperty("path", troca.getRequestURI().getPath());
        pedidos.add(pedido);
        return comandos;
    }

    private static String texto(JsonObject json, String nome) {
        JsonElement valor = json.get(nome);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }

    private void baixarVersao(HttpExchange troca) throws IOException {
        JsonObject comandos = comandos(troca);
        String aplicacao = String.valueOf(texto(comandos, "aplicacao"));
        String md5Local = texto(comandos, "md5Verificacao");
        if (aplicacao.equals("core mobile")) {
            if (core != null && !md5(core).equals(md5Local)) {
                envia(troca, core);
                return;
            }
        } else if (aplicacao.startsWith("aplicativo")) {
            String versao = texto(comandos, "versao");
            if (apk != null && versao != null && versaoApk > Integer.parseInt(versao)) {
                envia(troca, apk);
                return;
            }
        } else if (aplicacao.equals("sitef") || aplicacao.equals("android")) {
            Map<String, Arquivo> arquivos = aplicacao.equals("sitef") ? sitef : bibliotecas;
            String nome = texto(comandos, "arquivo");
            if (nome != null) {
                Arquivo arquivo = arquivos.get(nome);
                if (arquivo != null && !md5(arquivo.conteudo).equals(md5Local)) {
                    envia(troca, arquivo.conteudo);
                    return;
                }
            } else if (lista(arquivos, md5Local, troca)) {
                return;
            }
        }
        responde(troca, 200, "application/json", "{\"atualizado\":true}".getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the list when the app's MD5 lines ("md5|nome|caminho") miss any file it holds. */
    private boolean lista(Map<String, Arquivo> arquivos, String md5Local, HttpExchange troca) throws IOException {
        StringBuilder lista = new StringBuilder();
        boolean falta = false;
        for (Map.Entry<String, Arquivo> item : arquivos.entrySet()) {
            Arquivo arquivo = item.getValue();
            lista.append(item.getKey()).append('|').append(arquivo.versao).append('|')
                    .append(arquivo.conteudo.length).append('|').append(arquivo.caminho).append('\n');
            String linha = md5(arquivo.conteudo) + "|" + item.getKey() + "|" + arquivo.caminho;
            falta |= md5Local == null || !md5Local.contains(linha);
        }
        if (!falta)
            return false;
        responde(troca, 200, "text/plain; charset=utf-8", lista.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** The load, saying under "pdvEmUso" whether another GUID already holds that store/PDV. */
    private void carga(HttpExchange troca) throws IOException {
        JsonObject comandos = comandos(troca);
        String guid = String.valueOf(texto(comandos, "guid"));
        String dono;
        synchronized (guids) {
            dono = guids.putIfAbsent(texto(comandos, "codigo_loja") + "/" + texto(comandos, "codigo_pdv"), guid);
        }
        JsonObject resposta = carga.deepCopy();
        resposta.addProperty("pdvEmUso", dono != null && !dono.equals(guid));
        responde(troca, 200, "application/json; charset=utf-8", resposta.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void envia(HttpExchange troca, byte[] arquivo) throws IOException {
        troca.getResponseHeaders().add("md5", md5(arquivo));
        responde(troca, 200, "application/octet-stream", arquivo);
    }

    private static void responde(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().add("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }
}
