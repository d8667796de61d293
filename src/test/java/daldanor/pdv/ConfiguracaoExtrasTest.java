/*
 * Walks the maintenance buttons of the configuration screen on a running PDV supplied by the
 * PdvEmUso rule, clicking labels through its navigator and reading the screen as text. Actions
 * that end in a message go through mensagem, which waits for the OK dialog and returns what it
 * showed; uploads are then checked in the server's uploads.txt record. The first test covers the
 * SAT log period, device listing, Bluetooth printer choice, data load, control and library file
 * removal, test e-mail, database upload and saving of the NF, COO and debugger fields; the second
 * covers sending logs (all of them, one folder, one file) and showing a log.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import daldanor.activity.ActivityDaldanorExibeLog;
import daldanor.componenteDinamico.CriaCompDinamicoProd;
import daldanor.pdvmobile.R;
import daldanor.start.Equipamentos;

import br.com.daldanor.pdvmidware.AppBootStrap;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The configuration screen's extras on a running PDV (the core leaves them to the app). */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoExtrasTest {

    @Rule
    public final PdvEmUso pdv = new PdvEmUso(true);

    /** Clicks, then answers the message it ends with (its text) with OK. */
    private String mensagem(String botao) {
        pdv.nav().clica(botao);
        // The click can return before the message appears, so this polls until a dialog is up and
        // the screen text ends with its OK button.
        pdv.espera(() -> pdv.nav().dialogo() != null && pdv.tela().endsWith("OK\n"));
        // The text is captured before OK closes the dialog.
        String tela = pdv.tela();
        pdv.nav().clica("OK");
        return tela;
    }

    /** Opens the picker of the period's field showing that date (the start before the end) and sets it. */
    private void dataDoPeriodo(String mostrada, int ano, int mes, int dia) {
        pdv.nav().clica(mostrada);
        ((DatePickerDialog) pdv.nav().dialogo()).updateDate(ano, mes - 1, dia);
        pdv.nav().clica("OK");
    }

    @Test(timeout = 180_000)
    public void camposGravadosEBotoesDaManutencao() throws Exception {
        String hoje = Equipamentos.SAT_DE_HOJE;
        // The file name carries 01012020, outside the default period of today; it must go up only
        // once the period is moved to 1 Jan 2020.
        Equipamentos.escreve(new File(LojaDeTeste.app().getFilesDir(), "satresponse"), "AD000000000001012020.xml", "<CFe/>");
        File controle = new File(LojaDeTeste.app().getFilesDir(), "tef/ctrl.txt");
        pdv.abreConfiguracao();

        pdv.nav().clica("Extrair log Sat");
        assertTrue(pdv.tela(), pdv.tela().contains("Selecione o período para realizar o upload"));
        assertTrue(mensagem("Enviar").contains("Arquivos enviados com sucesso:\n" + hoje + "\n"));
        assertTrue(PdvEmUso.recebido("uploads.txt").contains("sat|" + hoje + "|"));
        assertFalse(PdvEmUso.recebido("uploads.txt").contains("01012020"));
        pdv.nav().clica("Extrair log Sat");
        // Both fields show today: the first click finds the start field, and once that has
        // changed, the same text finds only the end field, so the period becomes 1 Jan 2020 to 1
        // Jan 2020.
        dataDoPeriodo(LocalDate.now().toString("dd/MM/yyyy"), 2020, 1, 1);
        dataDoPeriodo(LocalDate.now().toString("dd/MM/yyyy"), 2020, 1, 1);
        assertTrue(mensagem("Enviar").contains("Arquivos enviados com sucesso:\nAD000000000001012020.xml\n"));

        assertTrue(mensagem("Dispositivo USB/Serial").contains("Nome: SAT serial, Vendor ID: 1317, Product ID: 42151, (USB como Serial)"));

        pdv.nav().clica("Selecionar Impressora Bluetooth");
        pdv.nav().clica("Impressora (00:11:22:33:44:55)");
        assertEquals("00:11:22:33:44:55", AppBootStrap.getInstance().getEnderecoDispositivoBluetooth());

        // Request count taken before the click, so the next recorded request is the one the load
        // button made.
        int cargas = pdv.servidor.getPedidos().size();
        assertTrue(mensagem("Efetuar Carga").contains("Carga baixada com sucesso!"));
        assertEquals("/DaldanorPdvServer/pdv/carga", pdv.servidor.getPedidos().get(cargas).get("path").getAsString());

        pdv.nav().clica("Lista arq. controle tef");
        assertTrue(pdv.tela(), pdv.tela().contains("Arquivo: ctrl.txt\n\nConteúdo: controle"));
        pdv.nav().clica("Excluir arquivo ctrl.txt");
        assertFalse(controle.exists());

        assertTrue(mensagem("Enviar DMP(Sitef) servidor").contains("Arquivos enviado com sucesso:\nerro.dmp\n"));
        assertTrue(PdvEmUso.recebido("uploads.txt").contains("dmp|erro.dmp|erro.dmp"));

        File sitef = new File(AppBootStrap.getInstance().getDirDex(), "sitef");
        pdv.nav().clica("Lista de libs Sitef");
        assertTrue(pdv.tela(), pdv.tela().contains("Lista de arquivos do Sitef") && pdv.tela().contains("\nCliSiTef.ini"));
        pdv.nav().clica("Excluir arquivos SITEF");
        // Deleting asks for confirmation; after Sim the whole folder is gone.
        pdv.nav().clica("Sim");
        assertFalse(sitef.exists());

        assertTrue(mensagem("Teste do Envio de email").contains("E-mail de teste enviado para loja@daldanor.example"));

        pdv.nav().clica("Extrair banco mov e enviar para servidor");
        pdv.nav().clica("Enviar");
        String bancos = pdv.tela();
        // The listing must offer movimento_anterior.db and must not list the pdvCad or pdvMov
        // databases.
        assertTrue(bancos, bancos.contains("- movimento_anterior.db") && !bancos.contains("pdvCad") && !bancos.contains("pdvMov"));
        pdv.nav().clica("movimento_anterior.db");
        assertTrue(mensagem("Enviar Selecionado").contains("Arquivo movimento_anterior.db enviado com sucesso"));
        assertTrue(PdvEmUso.recebido("uploads.txt").contains("movimento||movimento_anterior.db"));
        pdv.nav().clica("Cancelar");

        // NF, COO and debugger are saved with the rest
        CriaCompDinamicoProd campos = CriaCompDinamicoProd.getInstance();
        // These fields are set directly on the instances that the CriaCompDinamicoProd singleton
        // holds.
        campos.getEditTextNf().setText("15");
        campos.getEditTextCoo().setText("120");
        campos.getEditTextDebugger().setText("sql");
        pdv.nav().clica("Gravar");
        pdv.nav().clica("Confirmar");
        SharedPreferences prefs = LojaDeTeste.app().getSharedPreferences("pdv", Context.MODE_PRIVATE);
        assertEquals("15", prefs.getString("numero_nf", null));
        assertEquals("120", prefs.getString("ultimo_coo", null));
        assertEquals("sql", prefs.getString("debugger", null));
        // Gravar followed by Confirmar saves and records exactly one exit from the screen.
        assertEquals(1, pdv.nav().getSaidas());
    }

    @Test(timeout = 180_000)
    public void envioDosLogsDoPdvTodosPastaArquivoEExibicao() throws Exception {
        // Today's core log name in yyyy-MM-dd form; it is the file picked below.
        String log = "pdvcore-" + LocalDate.now().toString("yyyy-MM-dd") + ".log";
        pdv.abreConfiguracao();
        pdv.nav().clica("Enviar log");
        assertTrue(pdv.tela(), pdv.tela().contains("Deseja enviar os arquivos de log para o servidor?"));
        assertTrue(mensagem("Todos").contains("Enviado tudo com sucesso"));

        pdv.nav().clica("Enviar log");
        pdv.nav().clica("Selecionar pasta");
        pdv.nav().clica("pdvcore");
        assertTrue(mensagem("Confirmar").contains("Pasta pdvcore enviada com sucesso"));
        assertTrue(PdvEmUso.recebido("uploads.txt").contains("logs||pdvcore"));
        pdv.nav().clica("Selecionar arquivo");
        pdv.nav().clica(log);
        // Enviar/Exibir offers a choice: this pass sends the file, the third pass shows it.
        pdv.nav().clica("Enviar/Exibir");
        assertTrue(mensagem("Enviar").contains("Arquivo " + log + " enviado com sucesso"));
        assertTrue(PdvEmUso.recebido("uploads.txt").contains("logs|pdvcore/" + log + "|" + log));

        pdv.nav().clica("Enviar log");
        pdv.nav().clica("Selecionar pasta");
        pdv.nav().clica("pdvcore");
        pdv.nav().clica("Selecionar arquivo");
        pdv.nav().clica(log);
        pdv.nav().clica("Enviar/Exibir");
        // Exibir opens ActivityDaldanorExibeLog, whose lbExibirLog text must hold the log's
        // content.
        assertTrue(pdv.nav().clica("Exibir") instanceof ActivityDaldanorExibeLog);
        String texto = ((TextView) pdv.nav().atual().findViewById(R.id.lbExibirLog)).getText().toString();
        assertTrue(texto, texto.contains("INFO Core 2.8.1 carregado"));
    }
}
