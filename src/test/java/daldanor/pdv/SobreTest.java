/*
 * Tests the about screen reached with "Mais informações" from the configuration screen, which
 * shows the app and core versions and the license holder. "button2" opens the privacy policy
 * screen. That screen copies the PDF from the assets to the external files folder and hands it to
 * a PDFView.
 */
package daldanor.pdv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import daldanor.activity.ActivityDaldanorFaleConosco;
import daldanor.activity.ActivityPoliticaPrivacidade;
import daldanor.pdvmobile.R;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.common.io.ByteStreams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The about screen and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class SobreTest {

    @Rule
    public final PdvEmUso pdv = new PdvEmUso();

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test(timeout = 120_000)
    public void mostraVersoesELicencaEAbreAPoliticaDePrivacidade() throws Exception {
        pdv.abreConfiguracao();
        Activity sobre = pdv.nav().clica("Mais informações");
        assertTrue(sobre instanceof ActivityDaldanorFaleConosco);
        assertEquals("3.13.12.04-GERTECGENERICO", texto(sobre, R.id.lbVersaoAppValor));
        assertEquals("2.8.1", texto(sobre, R.id.lbVersaoCoreValor));
        assertEquals("Licenciado para: Mercado Daldanor", texto(sobre, R.id.lbLicenca));

        Activity politica = pdv.nav().clica("button2");
        assertTrue(politica instanceof ActivityPoliticaPrivacidade);
        // The asset is read into memory so the copied file can be compared with it byte for byte.
        byte[] pdf;
        try (InputStream asset = politica.getAssets().open("PoliticaPrivacidade.pdf")) {
            pdf = ByteStreams.toByteArray(asset);
        }
        assertArrayEquals(pdf, Files.readAllBytes(new File(politica.getExternalFilesDir(null), "PoliticaPrivacidade.pdf").toPath()));
        // The view in the layout must be a PDFView for the hand-off below to reach it.
        assertTrue(politica.findViewById(R.id.pdfView) instanceof PDFView);
        // the view was handed the PDF; its native renderer, absent on the JVM, reports the failure
        pdv.espera(() -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log -> log.msg.equals("load pdf error")));
    }
}
