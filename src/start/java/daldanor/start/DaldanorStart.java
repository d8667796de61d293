package daldanor.start;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import daldanor.servidor.ServidorLoja;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The app's start: runs it in Robolectric, its Android host, as a device would. Properties:
 * <ul>
 * <li>{@code pdv.mode}: {@code first} starts with no settings (first run); {@code configured} puts
 * {@code pdv.servidor}, {@code pdv.loja}, {@code pdv.pdv} and {@code pdv.guid} in the {@code pdv}
 * preferences first; without {@code pdv.servidor} it starts the store server stand-in
 * ({@link ServidorLoja}, holding {@code target/pdvcore.aar}) and points the app at it, the
 * device and the store equipped as {@link Equipamentos} says;</li>
 * <li>{@code pdv.passos}: what the user then does, e.g. {@code edtConfigLoja=1;Gravar}
 * (see {@link Navegador#executa}).</li>
 * </ul>
 * Each screen reached is printed and saved as a PNG under {@code target/telas}.
 */
public class DaldanorStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Execucao.class);
        for (Failure falha : result.getFailures())
            falha.getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h800dp")
    public static class Execucao {

        @Test
        public void executa() {
            // Robolectric's descriptor shadow reports a leak for each missing file it is asked to
            // open: keep those reports out of the screens printed here
            dalvik.system.CloseGuard.setEnabled(false);
            if ("configured".equals(System.getProperty("pdv.mode")))
                configura(RuntimeEnvironment.getApplication(),
                        System.getProperty("pdv.servidor", "").isEmpty() ? servidorStandIn() : System.getProperty("pdv.servidor"),
                        Integer.parseInt(System.getProperty("pdv.loja", "1")),
                        Integer.parseInt(System.getProperty("pdv.pdv", "1")),
                        System.getProperty("pdv.guid", "0f8fad5b-d9cb-469f-a165-70867728950e"));
            Navegador navegador = new Navegador(new File("target/telas"), true);
            navegador.inicia();
            navegador.executa(System.getProperty("pdv.passos"));
        }
    }

    /** Starts the store server stand-in on a free loopback port, holding the core stand-in. */
    private static String servidorStandIn() {
        try {
            ServidorLoja servidor = new ServidorLoja();
            servidor.setCore(new File("target/pdvcore.aar"));
            Equipamentos.prepara(servidor);
            return servidor.inicia();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the settings the configuration screen saves, as a configured device has them. */
    public static void configura(Context context, String servidor, int loja, int pdv, String guid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pdv", Context.MODE_PRIVATE).edit();
        editor.putString("servidor", servidor);
        editor.putInt("codigo_loja", loja);
        editor.putInt("codigo_pdv", pdv);
        editor.putString("guid_pdv", guid);
        editor.commit();
    }
}
