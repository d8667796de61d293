/*
 * Covers a start-up that succeeds: the app downloads the core, keeps it with its MD5, creates the
 * PDV databases and ends on ActivityPrincipal showing the core's screen. Other tests cover a
 * second start that sends the MD5 it holds, and an added display that gets the customer screen in
 * a SegundaTela dialog. The last test uses a download whose MD5 header does not match, which must
 * leave no core file. The textos helper gathers the text of every TextView in a view tree.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import daldanor.activity.ActivityPrincipal;
import daldanor.activity.DaldanorActivitySplashScreen;
import daldanor.pdvmobile.R;
import daldanor.servidor.ServidorLoja;
import daldanor.start.DaldanorStart;
import daldanor.tela.SegundaTela;

import br.com.daldanor.pdvmidware.AppBootStrap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A configured start-up downloads the core, loads it and shows its screen. */
@RunWith(RobolectricTestRunner.class)
public class InicializacaoTest {

    @Rule
    public final LojaDeTeste loja = new LojaDeTeste();

    /**
     * A depth-first walk: a TextView adds its text and a newline, a ViewGroup visits its children
     * in order, and other views add nothing; since Button extends TextView, button labels are
     * included.
     */
    private static String textos(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(textos(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    @Test(timeout = 120_000)
    public void inicioBaixaOCoreECarregaASuaTela() throws Exception {
        assertTrue(loja.inicia() instanceof ActivityPrincipal);

        String tela = loja.navegador.textos();
        assertTrue(tela, tela.contains("Caixa livre") && tela.contains("Mercado Daldanor"));
        File core = AppBootStrap.getInstance().getFilePdvCore();
        String md5 = ServidorLoja.md5(Files.readAllBytes(LojaDeTeste.CORE.toPath()));
        // The downloaded core must hash the same as the built file, and the md5PdvCore file next
        // to it must hold that same hex string in ASCII.
        assertEquals(md5, ServidorLoja.md5(Files.readAllBytes(core.toPath())));
        assertEquals(md5, new String(Files.readAllBytes(new File(core.getParent(), "md5PdvCore").toPath()), StandardCharsets.US_ASCII));
        // Both databases must exist in the app's database path once start-up ends.
        assertTrue(LojaDeTeste.app().getDatabasePath("pdvCad.db").exists());
        assertTrue(LojaDeTeste.app().getDatabasePath("pdvMov.db").exists());
        // the splash's progress rows: the core download and the screen build
        View linhas = loja.criada(DaldanorActivitySplashScreen.class).findViewById(R.id.layoutLogsSincronizacao);
        assertNotNull(linhas.findViewWithTag("lytcore_mobile"));
        assertTrue(textos(linhas).contains("Aguarde montando a tela para o pdv..."));
    }

    @Test(timeout = 120_000)
    public void segundoInicioMantemOCoreSemMudanca() throws Exception {
        loja.inicia();
        // The core file is looked up after the first start, so the second start is checked against
        // that same file.
        File core = AppBootStrap.getInstance().getFilePdvCore();

        assertTrue(loja.inicia() instanceof ActivityPrincipal);

        assertTrue(Files.readAllBytes(core.toPath()).length > 0);
        assertTrue(loja.navegador.textos().contains("Caixa livre"));
        // the second request carries the MD5 the app holds
        String md5 = ServidorLoja.md5(Files.readAllBytes(LojaDeTeste.CORE.toPath()));
        // Request fields are JSON elements, so String.valueOf gives their quoted form, which is
        // why the expected values are wrapped in quotes; only one core request carries the MD5,
        // since the first start had no core to hash.
        long pedidosComMd5 = loja.servidor.getPedidos().stream()
                .filter(p -> String.valueOf(p.get("aplicacao")).equals("\"core mobile\""))
                .filter(p -> String.valueOf(p.get("md5Verificacao")).equals("\"" + md5 + "\"")).count();
        assertEquals(1, pedidosComMd5);
    }

    @Test(timeout = 120_000)
    public void segundoMonitorMostraATelaDoClienteNaSegundaTela() {
        // The display is added before the start so the app finds it and shows the customer screen
        // as a dialog, read back as the latest dialog.
        ShadowDisplayManager.addDisplay("w480dp-h640dp");

        loja.inicia();

        SegundaTela segunda = (SegundaTela) ShadowDialog.getLatestDialog();
        assertTrue(segunda.isShowing());
        assertTrue(textos(segunda.getWindow().getDecorView()).contains("Bem-vindo"));
        assertTrue(textos(loja.navegador.atual().getWindow().getDecorView()).contains("Passe o código do produto"));
    }

    @Test(timeout = 120_000)
    public void coreComMd5DiferenteNaoEInstalado() throws Exception {
        byte[] core = Files.readAllBytes(LojaDeTeste.CORE.toPath());
        // Port 0 takes a free loopback port; the handler sends the real core bytes with an MD5
        // header that does not match them.
        HttpServer corrompido = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        corrompido.createContext("/", troca -> {
            troca.getResponseHeaders().add("Content-Type", "application/octet-stream");
            troca.getResponseHeaders().add("md5", "0123456789ABCDEF0123456789ABCDEF");
            troca.sendResponseHeaders(200, core.length);
            troca.getResponseBody().write(core);
            troca.close();
        });
        corrompido.start();
        try {
            // Points the app at this server instead of the rule's server, keeping the rule's GUID.
            DaldanorStart.configura(LojaDeTeste.app(), "http://127.0.0.1:" + corrompido.getAddress().getPort(), 1, 1, LojaDeTeste.GUID);

            loja.inicia();
        } finally {
            // The server stops even if the start throws.
            corrompido.stop(0);
        }

        assertTrue(loja.navegador.textos().contains("Bibliotecas do pdv não encontrada, verifica a conexão com o servidor."));
        // The mismatched download is not kept, so no core file exists.
        assertFalse(AppBootStrap.getInstance().getFilePdvCore().exists());
    }
}
