package daldanor.pdv;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import daldanor.activity.DaldanorActivitySplashScreen;
import daldanor.servidor.ServidorLoja;
import daldanor.start.DaldanorStart;
import daldanor.start.Navegador;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A configured PDV against the store server stand-in, for the start-up tests. Each start is a new
 * process: the app's static state (the loaded core, the splash's flags) starts empty, as on a device.
 * A JUnit rule: the server and the settings are made before each test and the server stopped after it.
 */
class LojaDeTeste extends ExternalResource {

    static final String GUID = "0f8fad5b-d9cb-469f-a165-70867728950e";
    static final File CORE = new File("target/pdvcore.aar");

    final ServidorLoja servidor = new ServidorLoja();
    final List<Activity> criadas = new ArrayList<>();
    Navegador navegador;

    @Override
    protected void before() throws IOException {
        Navegador.novoProcesso();
        servidor.setCore(CORE);
        DaldanorStart.configura(app(), servidor.inicia(), 1, 1, GUID);
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle estado) {
                criadas.add(activity);
            }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle estado) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher, as a user does, in a new process. */
    Activity inicia() {
        Navegador.novoProcesso();
        navegador = new Navegador(null, false);
        navegador.inicia();
        return aguarda();
    }

    /** Waits for the splash's start-up work (its own thread) to end, then for the screens to settle. */
    Activity aguarda() {
        for (Thread tarefa : Thread.getAllStackTraces().keySet())
            if (tarefa.getClass().getName().startsWith(DaldanorActivitySplashScreen.class.getName() + "$"))
                try {
                    tarefa.join(60_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
        return navegador.estabiliza();
    }

    /** The first activity of that class created so far. */
    <T extends Activity> T criada(Class<T> classe) {
        for (Activity activity : criadas)
            if (classe.isInstance(activity))
                return classe.cast(activity);
        return null;
    }

    @Override
    protected void after() {
        servidor.para();
        Navegador.novoProcesso();
    }
}
