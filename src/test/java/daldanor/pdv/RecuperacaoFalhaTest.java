/*
 * Tests the crash path. An exception thrown on a background thread is saved as its toString under
 * "error" in CrashHandlerPrefs, and the app restarts through the splash screen. ActivityPrincipal
 * then shows the error with a clear button. Clicking "Limpar erro" removes the saved error, and
 * after another restart the normal screen returns.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import daldanor.activity.ActivityPrincipal;
import daldanor.activity.DaldanorActivitySplashScreen;
import daldanor.pdvmobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** An uncaught exception is saved, the app restarts on the error screen, which can clear it. */
@RunWith(RobolectricTestRunner.class)
public class RecuperacaoFalhaTest {

    @Rule
    public final LojaDeTeste loja = new LojaDeTeste();

    private SharedPreferences falhas() {
        return LojaDeTeste.app().getSharedPreferences("CrashHandlerPrefs", Context.MODE_PRIVATE);
    }

    /** Lets the restart the app posts (half a second later) happen. */
    private void aguardaReinicio() {
        // Moves the main looper clock past the half-second delay so the posted restart runs, then
        // settles the screens and waits for the splash's start-up thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        loja.navegador.estabiliza();
        loja.aguarda();
    }

    @Test(timeout = 120_000)
    public void falhaEGuardadaMostradaELimpa() throws Exception {
        loja.inicia();
        // The history size before the crash is the index of the first screen after the restart.
        int splashes = loja.navegador.getHistorico().size();
        // The exception is left uncaught on its own thread; join makes sure it has been recorded
        // before the assert reads the preferences.
        Thread tarefa = new Thread(() -> {
            throw new IllegalStateException("falha na tarefa");
        });
        tarefa.start();
        tarefa.join();

        assertEquals("java.lang.IllegalStateException: falha na tarefa", falhas().getString("error", null));
        aguardaReinicio();
        assertEquals(DaldanorActivitySplashScreen.class, loja.navegador.getHistorico().get(splashes));
        ActivityPrincipal principal = (ActivityPrincipal) loja.navegador.atual();
        assertTrue(loja.navegador.textos().contains("java.lang.IllegalStateException: falha na tarefa"));
        assertEquals(View.VISIBLE, principal.findViewById(R.id.btnLimpaCrash).getVisibility());

        loja.navegador.clica("Limpar erro");
        aguardaReinicio();

        assertFalse(falhas().contains("error"));
        assertTrue(loja.navegador.textos().contains("Caixa livre"));
    }
}
