/*
 * Checks that each start-up failure leaves the app on ActivityPrincipal with the error layout
 * shown and a fixed message. Each test breaks one start-up condition through the LojaDeTeste rule:
 * the server is stopped, there is no core, the load has no layout, or a second GUID is set for the
 * same PDV. It then starts the app with loja.inicia() and reads the message through erroNaTela.
 * The last test opens the maintenance-password dialog from the error screen and checks that a
 * wrong password keeps it open.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import daldanor.activity.ActivityPrincipal;
import daldanor.pdvmobile.R;
import daldanor.start.DaldanorStart;
import daldanor.start.Navegador;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up errors end on the error screen. */
@RunWith(RobolectricTestRunner.class)
public class ErrosInicializacaoTest {

    @Rule
    public final LojaDeTeste loja = new LojaDeTeste();

    /**
     * The cast fails with ClassCastException if start-up ended on another activity, and the
     * visibility assert fails before any text is read if the error layout is hidden.
     */
    private String erroNaTela() {
        ActivityPrincipal principal = (ActivityPrincipal) loja.navegador.atual();
        assertEquals(View.VISIBLE, principal.findViewById(R.id.layoutErro).getVisibility());
        return ((TextView) principal.findViewById(R.id.tvError)).getText().toString();
    }

    @Test(timeout = 120_000)
    public void servidorForaDoArMostraAMensagemEACausa() {
        // The first start succeeds, and only then is the server stopped, so the second start meets
        // a refused connection.
        loja.inicia();
        loja.servidor.para();

        loja.inicia();

        assertEquals("Não foi possível conectar ao servidor configurado", erroNaTela());
        // Detalhes replaces the short message with the details text, which must name
        // ConnectException as the cause; Causa switches back to the short message.
        loja.navegador.clica("Detalhes");
        assertTrue(erroNaTela().contains("causeMessage: java.net.ConnectException"));
        loja.navegador.clica("Causa");
        assertEquals("Não foi possível conectar ao servidor configurado", erroNaTela());
    }

    @Test(timeout = 120_000)
    public void semCoreNoServidor() {
        // The cast to byte[] picks that overload of setCore over the File one the rule uses.
        loja.servidor.setCore((byte[]) null);

        loja.inicia();

        assertEquals("Não é possível iniciar o pdv core do android.", erroNaTela());
    }

    @Test(timeout = 120_000)
    public void semLeiauteParaOPdv() {
        loja.servidor.getCarga().remove("leiaute");

        loja.inicia();

        assertEquals("Não foi possível localizar o  PDV, por favor verifique se há um leiaute configurado no PDV 1", erroNaTela());
    }

    @Test(timeout = 120_000)
    public void outroGuidNoMesmoPdvDaLojaEmUso() {
        loja.inicia();
        // The first start registered this PDV; the same store and PDV numbers with a different
        // GUID make the second start clash with it.
        DaldanorStart.configura(LojaDeTeste.app(), loja.servidor.getUrl(), 1, 1, "7c9e6679-7425-40de-944b-e07fc1f90ae7");

        loja.inicia();

        assertEquals("Já existe uma aplicação executando configurada com o mesmo Pdv na rede", erroNaTela());
    }

    @Test(timeout = 120_000)
    public void alterarDadosPedeASenhaDeManutencaoERecusaAErrada() {
        loja.servidor.setCore((byte[]) null);
        loja.inicia();

        loja.navegador.clica("Alterar dados");
        Dialog senha = loja.navegador.dialogo();
        assertTrue(loja.navegador.textos().contains("Digite a senha de manutenção"));
        EditText campo = Navegador.primeiroCampo(senha.getWindow().getDecorView());
        campo.setText("1234");
        loja.navegador.clica("OK");

        // A wrong password puts an error on the field instead of closing the dialog, so the dialog
        // must still be showing.
        assertEquals("Senha incorreta", String.valueOf(campo.getError()));
        assertTrue(senha.isShowing());
    }
}
