// Stand-in for the point-of-sale core (pdvcore.aar). It is built into its own jar, served by the
// server stand-in and reached only through the app's download and DexClassLoader. It fetches the
// PDV load from the server (GET {servidor}/DaldanorPdvServer/pdv/carga), keeps it in the PDV
// databases pdvCad.db and pdvMov.db, builds its screens in code from the layout text, writes its log
// under {dirLogs}/logs/pdvcore, and keeps what the app hands it in {filesDir}/pdvcore-recebido:
// fila.txt (queued data), teclas.txt (keys), uploads.txt plus uploads/ (files sent),
// configuracao.properties (settings). It leaves the local configuration screen and the log sending
// dialog to the app's own fallbacks (those calls answer UnsupportedOperationException).
package br.com.daldanor.pdvcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.daldanor.pdvmidware.AppBootStrap;
import br.com.daldanor.pdvmidware.MidwarePdvCore;
import br.com.daldanor.pdvmidware.TelaMidware;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

public class MidwarePdvCoreImpl extends MidwarePdvCore {

    public static final String VERSAO = "2.8.1";

    private Context contexto;
    private File pastaRecebido;
    private File pastaLogs;
    private SQLiteDatabase cad;
    private SQLiteDatabase mov;
    private String erroLoop;
    private final List<TelaMidware> telas = new ArrayList<>();
    private final List<TextView> visores = new ArrayList<>();

    @Override
    public void init() {
        contexto = AppBootStrap.getInstance().getAppContext();
        pastaRecebido = new File(contexto.getFilesDir(), "pdvcore-recebido");
        pastaRecebido.mkdirs();
        logInfo("Core " + VERSAO + " carregado");
    }

    @Override
    public void setDirLogs(String dirLogs) {
        pastaLogs = new File(dirLogs + File.separator + "logs" + File.separator + "pdvcore");
        pastaLogs.mkdirs();
    }

    // ---- log ----

    private synchronized void escreveLog(String nivel, String texto) {
        File pasta = pastaLogs;
        if (pasta == null && AppBootStrap.getInstance().getFileDir() != null)
            pasta = new File(AppBootStrap.getInstance().getFileDir() + File.separator + "logs" + File.separator + "pdvcore");
        if (pasta == null || !(pasta.isDirectory() || pasta.mkdirs()))
            return;
        Date agora = new Date();
        File arquivo = new File(pasta, "pdvcore-" + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(agora) + ".log");
        try (FileWriter saida = new FileWriter(arquivo, true)) {
            saida.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(agora) + " " + nivel + " " + texto + "\n");
        } catch (IOException e) {
            // no log folder to write to
        }
    }

    @Override
    public void logInfo(String mensagem) {
        escreveLog("INFO", mensagem);
    }

    @Override
    public void logErro(String identificador, Throwable ex) {
        StringWriter pilha = new StringWriter();
        if (ex != null)
            ex.printStackTrace(new PrintWriter(pilha));
        escreveLog("ERRO", (identificador == null ? "" : identificador + " ") + pilha);
    }

    // ---- the PDV: its databases and its load from the server ----

    private JsonObject pedeServidor() throws IOException {
        AppBootStrap boot = AppBootStrap.getInstance();
        JsonObject comandos = new JsonObject();
        comandos.addProperty("codigo_loja", "" + boot.getCodigoLoja());
        comandos.addProperty("codigo_pdv", "" + boot.getCodigoPdv());
        comandos.addProperty("guid", boot.getGuidPdv());
        HttpURLConnection conexao = (HttpURLConnection) new URL(boot.getServidor() + "/DaldanorPdvServer/pdv/carga").openConnection();
        conexao.setConnectTimeout(10_000);
        conexao.setReadTimeout(10_000);
        conexao.setRequestProperty("comandos", comandos.toString());
        try (Reader leitor = new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(leitor).getAsJsonObject();
        } finally {
            conexao.disconnect();
        }
    }

    @Override
    public boolean iniciaPdvCore(boolean temEstoque) {
        logInfo("Iniciando o PDV (estoque: " + temEstoque + ")");
        iniciaBanco();
        JsonObject carga;
        try {
            carga = pedeServidor();
            gravaCarga(carga);
        } catch (IOException e) {
            erroLoop = "message: Carga do PDV: Não foi possível conectar ao servidor configurado causeMessage: " + e;
            logErro("Carga do PDV", e);
            throw new IllegalStateException("Não foi possível conectar ao servidor configurado", e);
        }
        erroLoop = null;
        AppBootStrap.getInstance().downloadBibliotecas();
        if (temServicoSitef())
            AppBootStrap.getInstance().downloadSitef();
        // the server says whether another device (another GUID) already runs this store/PDV
        return carga.has("pdvEmUso") && carga.get("pdvEmUso").getAsBoolean();
    }

    private void gravaCarga(JsonObject carga) {
        cad.beginTransaction();
        try {
            cad.delete("configuracao", null, null);
            for (String chave : new String[]{"loja", "sefaz", "teclado", "sitef", "corSecundaria", "email", "leiaute"}) {
                JsonElement valor = carga.get(chave);
                if (valor != null && !valor.isJsonNull()) {
                    ContentValues linha = new ContentValues();
                    linha.put("chave", chave);
                    linha.put("valor", valor.isJsonPrimitive() ? valor.getAsString() : valor.toString());
                    cad.insert("configuracao", null, linha);
                }
            }
            cad.delete("produto", null, null);
            int produtos = 0;
            if (carga.has("produtos")) {
                for (JsonElement item : carga.getAsJsonArray("produtos")) {
                    JsonObject produto = item.getAsJsonObject();
                    ContentValues linha = new ContentValues();
                    linha.put("codigo", produto.get("codigo").getAsString());
                    linha.put("descricao", produto.get("descricao").getAsString());
                    linha.put("preco", produto.get("preco").getAsDouble());
                    cad.insert("produto", null, linha);
                    produtos++;
                }
            }
            String data = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).format(new Date());
            insereSinc("produto", produtos, data);
            insereSinc("configuracao", (int) android.database.DatabaseUtils.queryNumEntries(cad, "configuracao"), data);
            cad.setTransactionSuccessful();
        } finally {
            cad.endTransaction();
        }
        logInfo("Carga recebida do servidor");
    }

    private void insereSinc(String tipo, int qtde, String data) {
        ContentValues linha = new ContentValues();
        linha.put("tipo", tipo);
        linha.put("qtde", qtde);
        linha.put("data", data);
        cad.insert("sincronizacao", null, linha);
    }

    private String configuracao(String chave) {
        if (cad == null)
            return null;
        try (Cursor cursor = cad.rawQuery("SELECT valor FROM configuracao WHERE chave = ?", new String[]{chave})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public synchronized void iniciaBanco() {
        if (cad == null || !cad.isOpen()) {
            cad = contexto.openOrCreateDatabase("pdvCad.db", Context.MODE_PRIVATE, null);
            cad.execSQL("CREATE TABLE IF NOT EXISTS configuracao (chave TEXT PRIMARY KEY, valor TEXT)");
            cad.execSQL("CREATE TABLE IF NOT EXISTS produto (codigo TEXT PRIMARY KEY, descricao TEXT, preco REAL)");
            cad.execSQL("CREATE TABLE IF NOT EXISTS sincronizacao (tipo TEXT, qtde INTEGER, data TEXT)");
        }
        if (mov == null || !mov.isOpen()) {
            mov = contexto.openOrCreateDatabase("pdvMov.db", Context.MODE_PRIVATE, null);
            mov.execSQL("CREATE TABLE IF NOT EXISTS fila (dado TEXT, data TEXT)");
        }
    }

    @Override
    public synchronized void paraBanco() {
        if (cad != null)
            cad.close();
        if (mov != null)
            mov.close();
    }

    @Override
    public void sincCargaTabela(String nome) {
        try {
            gravaCarga(pedeServidor());
        } catch (IOException e) {
            logErro("Carga " + nome, e);
            throw new IllegalStateException("Não foi possível conectar ao servidor configurado", e);
        }
    }

    @Override
    public JsonArray logSincronizacao() {
        JsonArray lista = new JsonArray();
        if (cad == null)
            return lista;
        try (Cursor cursor = cad.rawQuery("SELECT tipo, qtde, data FROM sincronizacao ORDER BY rowid DESC", null)) {
            while (cursor.moveToNext()) {
                JsonObject item = new JsonObject();
                item.addProperty("tipo", cursor.getString(0));
                item.addProperty("qtde", cursor.getInt(1));
                item.addProperty("data", cursor.getString(2));
                lista.add(item);
            }
        }
        return lista;
    }

    @Override
    public String ultimaCarga() {
        if (cad == null)
            return null;
        try (Cursor cursor = cad.rawQuery("SELECT data FROM sincronizacao ORDER BY rowid DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public String getVersaoCore() {
        return VERSAO;
    }

    @Override
    public String getNomeLoja() {
        return configuracao("loja");
    }

    @Override
    public String statusSefaz() {
        try {
            JsonElement sefaz = pedeServidor().get("sefaz");
            return sefaz == null || sefaz.isJsonNull() ? "Sem status" : sefaz.getAsString();
        } catch (IOException e) {
            return "Sem comunicação com o servidor";
        }
    }

    @Override
    public boolean validaConexaoServidor() {
        try {
            pedeServidor();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean redeAtiva() {
        ConnectivityManager rede = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ativa = rede == null ? null : rede.getActiveNetworkInfo();
        return ativa != null && ativa.isConnected();
    }

    @Override
    public boolean temServicoSitef() {
        return "true".equals(configuracao("sitef"));
    }

    @Override
    public boolean tecladoAndroid() {
        String teclado = configuracao("teclado");
        return teclado == null || teclado.equalsIgnoreCase("android");
    }

    @Override
    public String getCorSecundaria() {
        return configuracao("corSecundaria");
    }

    @Override
    public String getErroLoopEventos() {
        return erroLoop;
    }

    @Override
    public String testaEmail() {
        String email = configuracao("email");
        if (email == null)
            return "erro|Nenhum e-mail configurado para a loja";
        anota("emails.txt", email);
        return "ok|E-mail de teste enviado para " + email;
    }

    // ---- the screens ----

    @Override
    public String telaPdv() {
        return configuracao("leiaute");
    }

    @Override
    public void iniciaTela(String script) {
        JsonObject leiaute = JsonParser.parseString(script).getAsJsonObject();
        telas.clear();
        visores.clear();
        DisplayManager telasDispositivo = (DisplayManager) contexto.getSystemService(Context.DISPLAY_SERVICE);
        boolean segundoMonitor = telasDispositivo.getDisplays().length > 1;
        for (JsonElement item : leiaute.getAsJsonArray("telas")) {
            JsonObject tela = item.getAsJsonObject();
            if (tela.get("monitor").getAsInt() != 1 && !segundoMonitor)
                continue;
            LinearLayout painel = new LinearLayout(contexto);
            painel.setOrientation(LinearLayout.VERTICAL);
            painel.setGravity(Gravity.CENTER_HORIZONTAL);
            painel.setPadding(24, 24, 24, 24);
            painel.setBackgroundColor(Color.parseColor(tela.has("cor") ? tela.get("cor").getAsString() : "#E3F2FD"));
            painel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            for (JsonElement elemento : tela.getAsJsonArray("componentes"))
                painel.addView(componente(elemento.getAsJsonObject()));
            TelaMidware telaMidware = new TelaMidware();
            telaMidware.setMonitor(tela.get("monitor").getAsInt());
            telaMidware.setTela(painel);
            telas.add(telaMidware);
        }
        logInfo("Tela montada: " + telas.size() + " monitor(es)");
    }

    private View componente(JsonObject componente) {
        String tipo = componente.get("tipo").getAsString();
        String texto = componente.has("texto") ? componente.get("texto").getAsString() : "";
        TextView view;
        if (tipo.equals("botao")) {
            view = new Button(contexto);
            int tecla = componente.has("tecla") ? componente.get("tecla").getAsInt() : 0;
            view.setOnClickListener(v -> enviaTecla(tecla));
        } else {
            view = new TextView(contexto);
            view.setTextColor(Color.BLACK);
            view.setTextSize(tipo.equals("titulo") ? 28 : 20);
            if (tipo.equals("visor"))
                visores.add(view);
        }
        if (tipo.equals("titulo") && getNomeLoja() != null)
            texto = texto + "\n" + getNomeLoja();
        view.setText(texto);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public List<TelaMidware> getTelasCriadas() {
        return telas;
    }

    @Override
    public Object getSegundaTelaFrame() {
        for (TelaMidware tela : telas)
            if (tela.getMonitor() == 2)
                return tela.getTela();
        return null;
    }

    @Override
    public boolean temDialogoInformacaoSegundaTela(Object tela, String mensagem) {
        if (!(tela instanceof LinearLayout))
            return false;
        TextView aviso = new TextView(contexto);
        aviso.setText(mensagem);
        new Handler(Looper.getMainLooper()).post(() -> ((LinearLayout) tela).addView(aviso));
        return true;
    }

    private void mostraNosVisores(String texto) {
        for (TextView visor : visores)
            visor.post(() -> visor.setText(texto));
    }

    // ---- what the app hands it ----

    private synchronized void anota(String arquivo, String linha) {
        try (FileWriter saida = new FileWriter(new File(pastaRecebido, arquivo), true)) {
            saida.write(linha + "\n");
        } catch (IOException e) {
            logErro("Gravando " + arquivo, e);
        }
    }

    @Override
    public void insereDadoFila(String posicao) {
        anota("fila.txt", String.valueOf(posicao));
        if (mov != null && mov.isOpen()) {
            ContentValues linha = new ContentValues();
            linha.put("dado", posicao);
            linha.put("data", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            mov.insert("fila", null, linha);
        }
        String texto = posicao + " não cadastrado";
        if (cad != null && cad.isOpen() && posicao != null)
            try (Cursor cursor = cad.rawQuery("SELECT descricao, preco FROM produto WHERE codigo = ?", new String[]{posicao})) {
                if (cursor.moveToFirst())
                    texto = cursor.getString(0) + "  R$ " + String.format(Locale.ROOT, "%.2f", cursor.getDouble(1)).replace('.', ',');
            }
        mostraNosVisores(texto);
    }

    @Override
    public void limpaFilaDados() {
        new File(pastaRecebido, "fila.txt").delete();
        if (mov != null && mov.isOpen())
            mov.delete("fila", null, null);
        logInfo("Fila de dados limpa");
    }

    @Override
    public void enviaTecla(int key) {
        anota("teclas.txt", String.valueOf(key));
        if (key == 134)
            AppBootStrap.getInstance().iniciaLeituraCamera();
        // F10 opens the app's configuration screen; Enter ends an entry and closes the keyboard
        if (key == 140)
            AppBootStrap.getInstance().abreConfig();
        if (key == 66)
            AppBootStrap.getInstance().fechaTeclado();
    }

    @Override
    public void atualizaConfigBootstrap(Properties properties) {
        try (FileOutputStream saida = new FileOutputStream(new File(pastaRecebido, "configuracao.properties"))) {
            properties.store(saida, "recebido do aplicativo");
        } catch (IOException e) {
            logErro("Gravando configuracao", e);
        }
        throw new UnsupportedOperationException("A configuração local é gravada pelo aplicativo");
    }

    @Override
    public boolean verificaCfgCooNfNFe() {
        throw new UnsupportedOperationException("NF e COO são configurados pelo aplicativo");
    }

    @Override
    public void criaComponentesConfigLocal(Activity activity) {
        throw new UnsupportedOperationException("A tela de configuração local é do aplicativo");
    }

    @Override
    public void dlgEnvioLogsPdvServidor(Activity activity) {
        throw new UnsupportedOperationException("O envio de logs é feito pelo aplicativo");
    }

    /** Keeps a copy of the file (or of each file under the folder) and a line "tipo|detalhe|nome". */
    private boolean guarda(String tipo, String detalhe, File arquivo) {
        if (arquivo == null || !arquivo.exists())
            return false;
        File destino = new File(pastaRecebido, "uploads" + File.separator + tipo);
        destino.mkdirs();
        try (Stream<Path> arquivos = Files.walk(arquivo.toPath())) {
            for (Path item : (Iterable<Path>) arquivos.filter(Files::isRegularFile)::iterator)
                Files.copy(item, new File(destino, item.getFileName().toString()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logErro("Upload " + tipo, e);
            return false;
        }
        anota("uploads.txt", tipo + "|" + detalhe + "|" + arquivo.getName());
        return true;
    }

    @Override
    public boolean enviaLogServidor(File fileZip) {
        return guarda("logs", "", fileZip == null ? pastaLogs.getParentFile() : fileZip);
    }

    @Override
    public boolean enviaLogServidor(String id, String arqDisco, File fileZip) {
        return guarda("logs", id + "/" + arqDisco, fileZip);
    }

    @Override
    public boolean uploadDbMov(String caminho) {
        // the app hands a database name (from databaseList) or a path
        File arquivo = new File(caminho);
        return guarda("movimento", "", arquivo.isAbsolute() ? arquivo : contexto.getDatabasePath(caminho));
    }

    @Override
    public boolean uploadSatResponse(File fileZip, String codigoEvento) {
        return guarda("sat", codigoEvento, fileZip);
    }

    @Override
    public boolean uploadDmp(File fileZip, String codigoVenda) {
        return guarda("dmp", codigoVenda, fileZip);
    }

    // ---- the rest of the PDV's life ----

    @Override
    public void listaDispBluetooth() {
        Activity activity = AppBootStrap.getInstance().getActivityContext();
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pareados = adaptador == null ? null : adaptador.getBondedDevices();
        List<BluetoothDevice> dispositivos = pareados == null ? new ArrayList<>() : new ArrayList<>(pareados);
        String[] nomes = new String[dispositivos.size()];
        for (int i = 0; i < nomes.length; i++)
            nomes[i] = dispositivos.get(i).getName() + " (" + dispositivos.get(i).getAddress() + ")";
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(nomes.length == 0 ? "Nenhum dispositivo Bluetooth pareado" : "Dispositivos Bluetooth")
                .setItems(nomes, (dialogo, i) -> AppBootStrap.getInstance().getSharedPrefEditor()
                        .putString("bluetooth", dispositivos.get(i).getAddress()).commit())
                .setNegativeButton("Fechar", null)
                .show());
    }

    @Override
    public void restarPdv() {
        logInfo("Reiniciando o PDV");
        paraBanco();
        iniciaBanco();
    }

    @Override
    public void atualizaPdv(boolean mostrarMsg) {
        logInfo("Atualização do PDV solicitada (mensagem: " + mostrarMsg + ")");
        anota("atualizacoes.txt", String.valueOf(mostrarMsg));
    }

    @Override
    public void setResultActivityReflection() {
        logInfo("Tela principal: " + AppBootStrap.getInstance().getActivityContext());
    }

    @Override
    public void terminateJobs() {
        logInfo("Encerrando o PDV");
        paraBanco();
    }
}
