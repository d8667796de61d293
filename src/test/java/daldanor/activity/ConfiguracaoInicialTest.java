/*
 * Runs the app's first start through Navegador: with nothing configured, the launcher brings up
 * ActivityConfigInstalacao. Form input goes in as a single executa script of field=value pairs
 * separated by semicolons, ending with the label of the button to press. Results are read back
 * from the "pdv" SharedPreferences the screen writes and from Navegador's history of started
 * activities.
 */
package daldanor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import daldanor.start.Navegador;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run, through the launcher and the real configuration screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoInicialTest {

    /**
     * 36 characters in 8-4-4-4-12 form; the short-GUID test uses only its first 8.
     */
    private static final String GUID = "0f8fad5b-d9cb-469f-a165-70867728950e";

    private Navegador navegador;

    @Before
    public void inicia() {
        navegador = new Navegador(null, false);
        navegador.inicia();
    }

    private SharedPreferences pdv() {
        // Read fresh on each call, so the assertions see whatever the screen committed.
        return navegador.app().getSharedPreferences("pdv", Context.MODE_PRIVATE);
    }

    @Test
    public void primeiraExecucaoAbreConfiguracao() {
        assertTrue(navegador.atual() instanceof ActivityConfigInstalacao);
        assertTrue(navegador.textos().contains("Gravar"));
    }

    @Test
    public void gravarGuardaConfiguracaoEReiniciaOLauncher() {
        navegador.executa("edtConfigLoja=12;edtConfigPdv=3;edtConfigGuid=" + GUID
                + ";edtConfigServidor=http://127.0.0.1:1;Gravar");

        assertEquals(12, pdv().getInt("codigo_loja", -1));
        assertEquals(3, pdv().getInt("codigo_pdv", -1));
        assertEquals(GUID, pdv().getString("guid_pdv", null));
        assertEquals("http://127.0.0.1:1", pdv().getString("servidor", null));
        // the launcher starts again after the configuration screen
        assertTrue(navegador.getHistorico().lastIndexOf(DaldanorActivitySplashScreen.class)
                > navegador.getHistorico().indexOf(ActivityConfigInstalacao.class));
    }

    @Test
    public void guidCurtoERecusado() {
        navegador.executa("edtConfigLoja=12;edtConfigPdv=3;edtConfigGuid=0f8fad5b;edtConfigServidor=http://127.0.0.1:1;Gravar");

        // The length check rejects the 8-character GUID before anything is saved, so neither the
        // GUID nor the store code is written.
        assertTrue(navegador.textos().contains("Tamanho mínimo do Guid inválido."));
        assertFalse(pdv().contains("guid_pdv"));
        assertFalse(pdv().contains("codigo_loja"));
    }

    @Test
    public void cancelarAvisaQueAConfiguracaoNaoEstaCompleta() {
        navegador.executa("Cancelar");

        assertTrue(navegador.textos().contains("A configuração inicial do aplicativo não está completa"));
        // Cancelling shows the warning and returns to the launcher instead of leaving the app on
        // the form.
        assertTrue(navegador.atual() instanceof DaldanorActivitySplashScreen);
    }
}
