package daldanor.pdv;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import daldanor.activity.ActivityConfigInstalacao;
import daldanor.start.Equipamentos;
import daldanor.start.Navegador;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * A running PDV (the core started against the store server stand-in), for the screens' tests: a rule
 * that starts it before each test, with the store's equipment (Equipamentos) when asked.
 */
public class PdvEmUso extends LojaDeTeste {

    private final boolean equipada;

    public PdvEmUso() {
        this(false);
    }

    public PdvEmUso(boolean equipada) {
        this.equipada = equipada;
    }

    @Override
    protected void before() throws IOException {
        super.before();
        if (equipada)
            Equipamentos.prepara(servidor);
        inicia();
    }

    public Navegador nav() {
        return navegador;
    }

    /** From the running PDV, the core's F10 opens the configuration screen. */
    public Activity abreConfiguracao() {
        Activity config = navegador.clica("Configuração (F10)");
        assertTrue(config instanceof ActivityConfigInstalacao);
        return config;
    }

    /** What the core stand-in kept of what the app handed it ({filesDir}/pdvcore-recebido/...), or "". */
    public static String recebido(String nome) throws IOException {
        File arquivo = new File(app().getFilesDir(), "pdvcore-recebido/" + nome);
        return arquivo.exists() ? new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8) : "";
    }

    public String tela() {
        return navegador.textos();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the app run until the condition holds (at most 20 s). */
    public void espera(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20_000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < fim)
            navegador.estabiliza();
        assertTrue(tela(), condicao.getAsBoolean());
    }
}
