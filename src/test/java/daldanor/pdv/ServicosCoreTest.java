/*
 * Tests what the core asks of the app on a running PDV. Key presses reach the core, and F4 opens
 * the camera scanner, whose result goes to the core's queue and onto the sale screen. F10 opens
 * the configuration screen with the "funcao" extra set, and Enter there hides the soft keyboard.
 */
package daldanor.pdv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import daldanor.activity.ActivityConfigInstalacao;
import daldanor.pdvmobile.R;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the core asks of the app (scanner, keys, configuration screen, keyboard). */
@RunWith(RobolectricTestRunner.class)
public class ServicosCoreTest {

    @Rule
    public final PdvEmUso pdv = new PdvEmUso();

    @Test(timeout = 120_000)
    public void teclasChegamAoCoreELeituraDaCameraVaiParaASuaFila() throws Exception {
        pdv.nav().tecla(KeyEvent.KEYCODE_F2);
        // The core writes each key it receives as one line of teclas.txt.
        assertTrue(PdvEmUso.recebido("teclas.txt").contains("132\n"));

        // F4: the core asks for a camera scan
        assertTrue(pdv.nav().tecla(KeyEvent.KEYCODE_F4) instanceof CaptureActivity);
        // Hands the scanner's caller a result, as a finished scan would.
        pdv.nav().devolve(new Intent().putExtra(Intents.Scan.RESULT, "7891000100103"));
        assertTrue(PdvEmUso.recebido("fila.txt").contains("7891000100103\n"));
        assertTrue(pdv.tela(), pdv.tela().contains("Arroz tipo 1 5kg  R$ 24,90"));
    }

    @Test(timeout = 120_000)
    public void coreAbreAConfiguracaoEFechaOTeclado() {
        Activity config = pdv.nav().tecla(KeyEvent.KEYCODE_F10);
        assertTrue(config instanceof ActivityConfigInstalacao);
        assertTrue(config.getIntent().getBooleanExtra("funcao", false));

        EditText loja = config.findViewById(R.id.edtConfigLoja);
        // Focus and a shown soft keyboard are set up first so the test can see Enter hide it.
        loja.requestFocus();
        shadowOf(config).setCurrentFocus(loja);
        InputMethodManager teclado = (InputMethodManager) config.getSystemService(Context.INPUT_METHOD_SERVICE);
        teclado.showSoftInput(loja, 0);
        assertTrue(shadowOf(teclado).isSoftInputVisible());
        pdv.nav().tecla(KeyEvent.KEYCODE_ENTER);
        assertFalse(shadowOf(teclado).isSoftInputVisible());
    }
}
