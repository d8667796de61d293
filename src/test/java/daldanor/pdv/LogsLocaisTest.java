/*
 * Drives the log browser that "Extrair log" opens on the configuration screen once the PDV
 * databases are deleted. Before each test, PdvEmUso starts the PDV and prepara opens the
 * configuration screen. Each test then empties the logs folder under filesDir with apaga and
 * writes only the folders and files it needs. The flow checks the toasts for no folder chosen, an
 * empty folder, no file chosen and no log folders, and that a chosen file's text appears in
 * ActivityDaldanorExibeLog.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import daldanor.activity.ActivityConfigInstalacao;
import daldanor.activity.ActivityDaldanorExibeLog;
import daldanor.pdvmobile.R;
import daldanor.start.Equipamentos;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** With no PDV databases, "Extrair log" browses the local logs. */
@RunWith(RobolectricTestRunner.class)
public class LogsLocaisTest {

    @Rule
    public final PdvEmUso pdv = new PdvEmUso();

    @Before
    public void prepara() throws Exception {
        // the PDV databases are gone (a PDV that has not made them yet): the configuration screen
        // opened by the core offers the local logs
        LojaDeTeste.app().deleteDatabase("pdvCad.db");
        LojaDeTeste.app().deleteDatabase("pdvMov.db");
        pdv.abreConfiguracao();
    }

    @Test(timeout = 120_000)
    public void listaPastasDepoisArquivosEExibeOEscolhido() throws Exception {
        File logs = new File(LojaDeTeste.app().getFilesDir(), "logs");
        // Cleared first so the browser lists only the folders written below.
        apaga(logs);
        Equipamentos.escreve(new File(logs, "pdvcore"), "pdvcore-2026-12-01.log", "2026-12-01 10:00:00 INFO Core carregado\n");
        // An empty folder, used to get the no-files toast.
        new File(logs, "vazia").mkdirs();
        pdv.nav().clica("Extrair log");
        assertTrue(pdv.tela(), pdv.tela().contains("Visualizar logs"));
        pdv.nav().clica("Visualizar arquivos");
        assertEquals("Selecione uma pasta para visualizar os arquivos", PdvEmUso.toast());
        // The browser is opened again with Extrair log before each new folder choice.
        pdv.nav().clica("Extrair log");
        pdv.nav().clica("vazia");
        pdv.nav().clica("Visualizar arquivos");
        assertEquals("Nenhum arquivo encontrado nesta pasta", PdvEmUso.toast());

        pdv.nav().clica("Extrair log");
        pdv.nav().clica("pdvcore");
        pdv.nav().clica("Visualizar arquivos");
        assertTrue(pdv.tela(), pdv.tela().contains("Arquivos de log"));
        pdv.nav().clica("pdvcore-2026-12-01.log");
        assertTrue(pdv.nav().clica("Exibir") instanceof ActivityDaldanorExibeLog);
        TextView log = pdv.nav().atual().findViewById(R.id.lbExibirLog);
        assertEquals("2026-12-01 10:00:00 INFO Core carregado\n", log.getText().toString());
        // Fechar leaves the log view and returns to the configuration screen.
        assertTrue(pdv.nav().clica("Fechar") instanceof ActivityConfigInstalacao);

        // A folder written after the first browse must be listed when the browser opens again;
        // pressing Exibir with no file chosen gives the toast.
        Equipamentos.escreve(new File(logs, "sat"), "sat-2026-12-01.log", "SAT\n");
        pdv.nav().clica("Extrair log");
        pdv.nav().clica("sat");
        pdv.nav().clica("Visualizar arquivos");
        pdv.nav().clica("Exibir");
        assertEquals("Selecione um arquivo para visualizar", PdvEmUso.toast());
    }

    @Test(timeout = 120_000)
    public void semPastasDeLogAvisa() throws Exception {
        apaga(new File(LojaDeTeste.app().getFilesDir(), "logs"));
        pdv.nav().clica("Extrair log");
        assertEquals("Nenhuma pasta de logs encontrada", PdvEmUso.toast());
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file or a missing path, which ends the recursion, and the result of
     * delete is ignored, so a missing folder is no error.
     */
    private static void apaga(File arquivo) {
        File[] filhos = arquivo.listFiles();
        if (filhos != null)
            for (File filho : filhos)
                apaga(filho);
        arquivo.delete();
    }
}
