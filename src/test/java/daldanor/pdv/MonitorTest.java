/*
 * Tests the monitor screen opened from the configuration screen of a running PDV. The first test
 * waits for the SEFAZ text and the network icon to reach the online state, then checks the
 * last-load text, the sync log rows and the hidden error label. It then stops the server and waits
 * for the polled status to turn busy with an error message. The second test empties the
 * sincronizacao table first and expects the empty-list view.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import daldanor.activity.ActivityConfigInstalacao;
import daldanor.activity.ActivityDaldanorMonitor;
import daldanor.pdvmobile.R;

import br.com.daldanor.pdvmidware.AppBootStrap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The monitor screen. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @Rule
    public final PdvEmUso pdv = new PdvEmUso();

    /**
     * Returns the resource id the status icon's drawable was created from, so it can be compared
     * with the platform presence drawables.
     */
    private static int icone(Activity monitor) {
        ImageView status = monitor.findViewById(R.id.imgStatusRede);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test(timeout = 120_000)
    public void mostraRedeServidorCargaLogsESefazEFecha() {
        pdv.abreConfiguracao();
        Activity monitor = pdv.nav().clica("Monitor");
        assertTrue(monitor instanceof ActivityDaldanorMonitor);
        TextView sefaz = monitor.findViewById(R.id.lbStatusSefaz);
        // The status arrives asynchronously, so the app runs until both the text and the icon
        // match.
        pdv.espera(() -> sefaz.getText().toString().equals("Serviço em operação")
                && icone(monitor) == android.R.drawable.presence_online);
        TextView erro = monitor.findViewById(R.id.lbstatusErro);
        assertEquals(View.GONE, erro.getVisibility());
        // The last-load text must match what AppBootStrap reports.
        assertEquals(AppBootStrap.getInstance().ultimaCarga(), ((TextView) monitor.findViewById(R.id.txtUltimaCarga)).getText().toString());
        // Two rows are expected from the sincronizacao table, and with rows present the empty view
        // stays hidden.
        assertEquals(2, ((ListView) monitor.findViewById(R.id.lstLogsMonitor)).getAdapter().getCount());
        assertEquals(View.GONE, monitor.findViewById(R.id.empty_list_view).getVisibility());
        assertTrue(pdv.tela(), pdv.tela().contains("produto"));

        // polled: the server going away shows on the screen
        pdv.servidor.para();
        pdv.espera(() -> icone(monitor) == android.R.drawable.presence_busy);
        assertEquals(View.VISIBLE, erro.getVisibility());
        assertEquals("Erro ao validar os dados do dispositivo no servidor", erro.getText().toString());

        assertTrue(pdv.nav().clica("Fechar") instanceof ActivityConfigInstalacao);
    }

    @Test(timeout = 120_000)
    public void semLogsDeSincronizacaoMostraAVistaVazia() {
        // The rows are deleted before the monitor opens, so its adapter starts empty.
        LojaDeTeste.app().openOrCreateDatabase("pdvCad.db", 0, null).execSQL("DELETE FROM sincronizacao");
        pdv.abreConfiguracao();
        Activity monitor = pdv.nav().clica("Monitor");
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.empty_list_view).getVisibility());
        assertFalse(((ListView) monitor.findViewById(R.id.lstLogsMonitor)).getAdapter().getCount() > 0);
        assertTrue(pdv.tela(), pdv.tela().contains("Nenhum log de sincronização"));
        pdv.nav().clica("Fechar");
    }
}
