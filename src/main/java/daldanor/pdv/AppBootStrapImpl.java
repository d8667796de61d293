/*
 * Android side of the AppBootStrap contract: the overrides route core requests to the app's
 * activities, the camera scanner or a download helper. The constructor registers the object as the
 * shared instance. Splash-screen updates arrive as JSON objects and are passed on to
 * DaldanorActivitySplashScreen.
 */
package daldanor.pdv;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import daldanor.activity.ActivityConfigInstalacao;
import daldanor.activity.ActivityPadrao;
import daldanor.activity.DaldanorActivitySplashScreen;

import br.com.daldanor.pdvmidware.AppBootStrap;

import com.google.gson.JsonObject;

public class AppBootStrapImpl extends AppBootStrap {

    public AppBootStrapImpl() {
        // Each construction replaces the static instance, so the latest object is what getInstance
        // returns; DaldanorApplication creates one at startup.
        instance = this;
    }

    @Override
    public void iniciaBootStrap(String caminhoLogs) {
        iniciaBootStrapInt(caminhoLogs);
    }

    @Override
    public void fechaTeclado() {
        ActivityPadrao.fechaTeclado();
    }

    @Override
    public void iniciaLeituraCamera() {
        DaldanorScannCamera.getInstance().iniciaLeitura();
    }

    @Override
    public void abreConfig() {
        // Starts from the activity context registered through setAppContext, so an activity must
        // have been set before this runs.
        Intent config = new Intent(getActivityContext(), ActivityConfigInstalacao.class);
        config.putExtra("funcao", true);
        getActivityContext().startActivity(config);
    }

    @Override
    public void atualizaInicializacao(JsonObject boot) {
        // Expects compName as a string and erro as a boolean; a missing key makes Gson return
        // null, and the chained call then throws. Unlike criaInicializacao, this runs on the
        // caller's thread.
        DaldanorActivitySplashScreen.alteraItemInicializacao(boot.get("compName").getAsString(), boot.get("erro").getAsBoolean());
    }

    /**
     * The splash item is created through a main-looper Handler, so this may be called from any
     * thread.
     */
    @Override
    public void criaInicializacao(JsonObject boot) {
        (new Handler(Looper.getMainLooper())).post(() -> DaldanorActivitySplashScreen.criaItemInicializacao(boot.get("compName").getAsString(), boot.get("texto").getAsString()));
    }

    @Override
    protected void verificaExisteCoreAndroid() {
        // Each download call uses a fresh DaldanorDownloadCore.
        DaldanorDownloadCore downloadCore = new DaldanorDownloadCore();
        downloadCore.baixarCoreMobile();
    }

    @Override
    public void downloadSitef() {
        DaldanorDownloadCore downloadCore = new DaldanorDownloadCore();
        downloadCore.baixarSitef();
    }

    @Override
    public void downloadBibliotecas() {
        DaldanorDownloadCore downloadCore = new DaldanorDownloadCore();
        downloadCore.baixarBibliotecas();
    }
}
