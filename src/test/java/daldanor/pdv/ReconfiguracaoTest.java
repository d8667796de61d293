/*
 * Tests changes saved from the configuration screen of a running PDV. Changing the store asks for
 * confirmation, saves codigo_loja in the "pdv" preferences, hands the settings to the core and
 * empties the core's queue. The app then restarts, and its next server request carries the new
 * store. Cancelling saves nothing and keeps the screen; saving unchanged data restarts without
 * asking. "Baixar versão" makes the core record an update request.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import daldanor.activity.ActivityConfigInstalacao;
import daldanor.activity.ActivityPrincipal;
import daldanor.activity.DaldanorActivitySplashScreen;

import br.com.daldanor.pdvmidware.AppBootStrap;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reconfiguring a running PDV. */
@RunWith(RobolectricTestRunner.class)
public class ReconfiguracaoTest {

    @Rule
    public final PdvEmUso pdv = new PdvEmUso();

    /**
     * The preferences file the configuration is saved to, read directly to check what was written.
     */
    private static SharedPreferences prefs() {
        return LojaDeTeste.app().getSharedPreferences("pdv", Context.MODE_PRIVATE);
    }

    @Test(timeout = 120_000)
    public void lojaAlteradaPedeConfirmacaoGravaLimpaAFilaEReinicia() throws Exception {
        // An item is queued first so that clearing the queue can be seen in fila.txt.
        AppBootStrap.getInstance().insereDadoFila("7891000100103");
        assertFalse(PdvEmUso.recebido("fila.txt").isEmpty());
        pdv.abreConfiguracao();
        pdv.nav().digita("edtConfigLoja", "2");
        pdv.nav().clica("Gravar");
        assertTrue(pdv.tela(), pdv.tela().contains("Deseja confirmar os dados?"));

        pdv.nav().clica("Confirmar");
        assertEquals(2, prefs().getInt("codigo_loja", -1));
        // handed to the core first, which leaves it to the app
        assertTrue(PdvEmUso.recebido("configuracao.properties").contains("codigo_loja=2"));
        assertEquals("", PdvEmUso.recebido("fila.txt"));
        // the app ended its process and started again from its launcher, with the new store
        assertEquals(1, pdv.nav().getSaidas());
        int config = pdv.nav().getHistorico().lastIndexOf(ActivityConfigInstalacao.class);
        assertEquals(DaldanorActivitySplashScreen.class, pdv.nav().getHistorico().get(config + 1));
        assertTrue(pdv.nav().atual() instanceof ActivityPrincipal);
        // The last request comes from the restarted app, so it must carry the new store code.
        JsonObject ultimo = pdv.servidor.getPedidos().get(pdv.servidor.getPedidos().size() - 1);
        assertEquals("2", ultimo.get("codigo_loja").getAsString());
    }

    @Test(timeout = 120_000)
    public void cancelarNaoGravaESemMudancaGravaSemPerguntar() {
        pdv.abreConfiguracao();
        // A URL on port 1 makes the data differ from what is saved, so Gravar asks for
        // confirmation, and Cancelar leaves the saved URL as it was.
        pdv.nav().digita("edtConfigServidor", "http://127.0.0.1:1");
        pdv.nav().clica("Gravar");
        pdv.nav().clica("Cancelar");
        assertTrue(pdv.nav().atual() instanceof ActivityConfigInstalacao);
        assertEquals(pdv.servidor.getUrl(), prefs().getString("servidor", null));
        assertEquals(0, pdv.nav().getSaidas());

        // With the saved URL typed back, the data is unchanged, so Gravar restarts at once without
        // the confirmation dialog.
        pdv.nav().digita("edtConfigServidor", pdv.servidor.getUrl());
        pdv.nav().clica("Gravar");
        assertEquals(1, pdv.nav().getSaidas());
        assertTrue(pdv.nav().atual() instanceof ActivityPrincipal);
    }

    @Test(timeout = 120_000)
    public void baixarVersaoPedeAoCoreQueAtualize() throws Exception {
        pdv.abreConfiguracao();
        // The core's record has no "false" before the click and does after it.
        assertFalse(PdvEmUso.recebido("atualizacoes.txt").contains("false"));
        pdv.nav().clica("Baixar versão");
        assertTrue(PdvEmUso.recebido("atualizacoes.txt").contains("false"));
    }
}
