/*
 * Checks the update step of start-up with a LojaDeTeste rule that supplies a test server and a
 * Navegador. When the server offers a version above VERSAO_APP, the APK must reach the package
 * installer as a single external ACTION_VIEW intent whose content URI yields the same bytes, and
 * the main screen must never open. With the same version, start-up reaches ActivityPrincipal and
 * sends out no intent.
 */
package daldanor.pdv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import daldanor.activity.ActivityPrincipal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** An app update on the server goes to the package installer; without one, start-up goes on. */
@RunWith(RobolectricTestRunner.class)
public class AtualizacaoAppTest {

    /**
     * The app's own version code as the test takes it; the server offers 3131205 to force an
     * update and this same number for none.
     */
    private static final int VERSAO_APP = 3131204;

    @Rule
    public final LojaDeTeste loja = new LojaDeTeste();

    @Test(timeout = 120_000)
    public void atualizacaoEEntregueAoInstalador() throws Exception {
        byte[] apk = "PK nova versao do aplicativo".getBytes(StandardCharsets.UTF_8);
        loja.servidor.setAtualizacaoApp(VERSAO_APP + 1, apk);

        loja.inicia();

        assertEquals(1, loja.navegador.getIntentsExternas().size());
        Intent instalador = loja.navegador.getIntentsExternas().get(0);
        assertEquals(Intent.ACTION_VIEW, instalador.getAction());
        assertEquals("application/vnd.android.package-archive", instalador.getType());
        // Reading through the content resolver checks the URI actually handed to the installer.
        try (InputStream arquivo = LojaDeTeste.app().getContentResolver().openInputStream(instalador.getData())) {
            assertArrayEquals(apk, arquivo.readAllBytes());
        }
        assertTrue(!loja.navegador.getHistorico().contains(ActivityPrincipal.class));
    }

    @Test(timeout = 120_000)
    public void semAtualizacaoAInicializacaoContinua() {
        loja.servidor.setAtualizacaoApp(VERSAO_APP, "PK mesma versao".getBytes(StandardCharsets.UTF_8));

        assertTrue(loja.inicia() instanceof ActivityPrincipal);
        assertTrue(loja.navegador.getIntentsExternas().isEmpty());
    }
}
