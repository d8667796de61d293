package daldanor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import daldanor.activity.ActivityPrincipal;
import daldanor.activity.DaldanorActivitySplashScreen;
import daldanor.componenteDinamico.CriaCompDinamicoProd;
import daldanor.pdv.DaldanorApplication;
import daldanor.pdv.DaldanorScannCamera;

import br.com.daldanor.pdvmidware.MidwarePdvCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the app the way Android does, inside Robolectric: the launcher activity comes from the
 * manifest, each activity the app starts is created, results go back to the activity that asked
 * for them, and finished activities are destroyed. Each screen reached is printed (its visible
 * texts) and photographed into a PNG.
 */
public class Navegador {

    private static final long ESPERA_MAXIMA_MS = 60_000;
    private static final long QUIETO_MS = 700;

    private static class Tela {
        final ActivityController<? extends Activity> controle;
        final Activity quemPediu;
        final Intent intent;
        final int requestCode;

        Tela(ActivityController<? extends Activity> controle, Activity quemPediu, Intent intent, int requestCode) {
            this.controle = controle;
            this.quemPediu = quemPediu;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Tela> pilha = new ArrayDeque<>();
    private final List<Intent> intentsExternas = new ArrayList<>();
    private final List<Class<? extends Activity>> historico = new ArrayList<>();
    private final File pastaImagens;
    private final boolean imprime;
    private String ultimaImpressa = "";
    private int numeroTela;
    private int saidas;
    private int toastsMostrados;

    public Navegador(File pastaImagens, boolean imprime) {
        this.pastaImagens = pastaImagens;
        this.imprime = imprime;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity the manifest names and waits for the app to settle. */
    public Activity inicia() {
        interceptaSaida();
        novoProcesso();
        // the user answers the permission prompts with "allow"
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // the device has a back camera (the scanner's)
        android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
        camera.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, camera);
        // as on a device, the public folders (Download) sit in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (launcher == null)
            throw new IllegalStateException("manifest has no launcher activity");
        abre(launcher, null, -1);
        return estabiliza();
    }

    public Activity atual() {
        return pilha.isEmpty() ? null : pilha.peek().controle.get();
    }

    /** Every activity created so far, in order. */
    public List<Class<? extends Activity>> getHistorico() {
        return historico;
    }

    /** Intents for other apps (package installer, viewers) that the app handed on. */
    public List<Intent> getIntentsExternas() {
        return intentsExternas;
    }

    /** Idles the main looper, follows started and finished activities until nothing changes. */
    public Activity estabiliza() {
        long fim = System.currentTimeMillis() + ESPERA_MAXIMA_MS;
        String anterior = null;
        long quietoDesde = System.currentTimeMillis();
        while (System.currentTimeMillis() < fim) {
            comoProcesso(() -> shadowOf(Looper.getMainLooper()).idle());
            boolean mudou = segue();
            String agora = textos();
            if (mudou || !agora.equals(anterior)) {
                anterior = agora;
                quietoDesde = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietoDesde >= QUIETO_MS) {
                break;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        mostra();
        return atual();
    }

    private boolean segue() {
        boolean mudou = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            // an activity's startActivityForResult is also recorded there, with its request code
            ShadowActivity.IntentForResult pedido = pilha.isEmpty() ? null
                    : shadowOf(atual()).peekNextStartedActivityForResult();
            if (pedido != null && pedido.intent.filterEquals(intent)) {
                shadowOf(atual()).getNextStartedActivityForResult();
                abre(intent, atual(), pedido.requestCode);
            } else {
                abre(intent, null, -1);
            }
            mudou = true;
        }
        Iterator<Tela> it = pilha.iterator();
        while (it.hasNext()) {
            Tela tela = it.next();
            Activity activity = tela.controle.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean eraTopo = tela == pilha.peek();
                it.remove();
                encerra(tela);
                if (tela.quemPediu != null && tela.requestCode >= 0 && !tela.quemPediu.isFinishing()) {
                    ShadowActivity sombra = shadowOf(activity);
                    shadowOf(tela.quemPediu).receiveResult(tela.intent, sombra.getResultCode(), sombra.getResultIntent());
                }
                if (eraTopo && !pilha.isEmpty() && pilha.peek().controle.get() != null && !pilha.peek().controle.get().isFinishing())
                    pilha.peek().controle.resume();
                mudou = true;
                it = pilha.iterator();
            }
        }
        return mudou;
    }

    @SuppressWarnings("unchecked")
    private void abre(Intent intent, Activity quemPediu, int requestCode) {
        ComponentName componente = intent.getComponent();
        if (componente == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null
                    && app().getPackageName().equals(info.activityInfo.packageName))
                componente = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> classe = null;
        try {
            if (componente != null)
                classe = (Class<? extends Activity>) Class.forName(componente.getClassName());
        } catch (ClassNotFoundException e) {
            classe = null;
        }
        if (classe == null) {
            intentsExternas.add(intent);
            if (imprime)
                System.out.println("== intent handed to another app: " + intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!pilha.isEmpty())
                encerra(pilha.pop());
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean existe = false;
            for (Tela tela : pilha)
                existe |= tela.controle.get().getClass() == classe;
            if (existe) {
                while (pilha.peek().controle.get().getClass() != classe)
                    encerra(pilha.pop());
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    pilha.peek().controle.newIntent(intent);
                    return;
                }
                encerra(pilha.pop());
            }
        }
        if (!pilha.isEmpty())
            pilha.peek().controle.pause();
        ActivityController<? extends Activity> controle = Robolectric.buildActivity(classe, intent);
        pilha.push(new Tela(controle, quemPediu, intent, requestCode));
        historico.add(classe);
        controle.setup();
    }

    private void encerra(Tela tela) {
        try {
            tela.controle.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already past that state
        }
    }

    // ---- what the screen shows ----

    public Dialog dialogo() {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--)
            if (dialogos.get(i).isShowing() && !deTelaEncerrada(dialogos.get(i)))
                return dialogos.get(i);
        return null;
    }

    /** A dialog left showing by an activity that has ended (its window went with it). */
    private static boolean deTelaEncerrada(Dialog dialogo) {
        Context contexto = dialogo.getContext();
        while (contexto instanceof ContextWrapper && !(contexto instanceof Activity))
            contexto = ((ContextWrapper) contexto).getBaseContext();
        return contexto instanceof Activity && (((Activity) contexto).isFinishing() || ((Activity) contexto).isDestroyed());
    }

    private View raiz() {
        Dialog dialogo = dialogo();
        if (dialogo != null)
            return dialogo.getWindow().getDecorView();
        Activity activity = atual();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    /** The visible texts of the screen on top (a dialog, else the top activity), one a line. */
    public String textos() {
        StringBuilder sb = new StringBuilder();
        View raiz = raiz();
        if (raiz != null)
            coleta(raiz, sb);
        return sb.toString();
    }

    private void coleta(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence texto = tv.getText();
            if ((texto == null || texto.length() == 0) && view instanceof EditText && tv.getHint() != null)
                texto = "[" + tv.getHint() + "]";
            if (texto != null && texto.length() > 0)
                sb.append(texto).append('\n');
        }
        if (view instanceof ListView) {
            ListView lista = (ListView) view;
            if (lista.getAdapter() != null)
                for (int i = 0; i < lista.getAdapter().getCount(); i++)
                    sb.append("- ").append(lista.getAdapter().getItem(i)).append('\n');
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++)
                coleta(grupo.getChildAt(i), sb);
        }
    }

    /** Prints the screen's texts and saves its PNG, when it changed since the last one shown. */
    public void mostra() {
        if (imprime && ShadowToast.shownToastCount() > toastsMostrados)
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        toastsMostrados = ShadowToast.shownToastCount();
        String texto = textos();
        View raiz = raiz();
        if (!imprime || raiz == null || texto.equals(ultimaImpressa))
            return;
        ultimaImpressa = texto;
        numeroTela++;
        String nome = (dialogo() != null ? "dialogo" : atual().getClass().getSimpleName());
        File png = new File(pastaImagens, String.format("tela-%02d-%s.png", numeroTela, nome));
        salvaPng(raiz, png);
        System.out.println("== screen " + numeroTela + ": " + nome + " (" + png + ")");
        System.out.print(texto);
    }

    private static void salvaPng(View raiz, File arquivo) {
        int largura = Math.max(raiz.getWidth(), 1);
        int altura = Math.max(raiz.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- what a user does ----

    /** Finds a visible view by its id name, or else by the text it shows. */
    public View acha(String nomeOuTexto) {
        View raiz = raiz();
        int id = app().getResources().getIdentifier(nomeOuTexto, "id", app().getPackageName());
        if (id != 0 && raiz != null && raiz.findViewById(id) != null)
            return raiz.findViewById(id);
        View porTexto = raiz == null ? null : porTexto(raiz, nomeOuTexto);
        if (porTexto == null)
            throw new IllegalStateException("nothing on screen named or showing \"" + nomeOuTexto + "\":\n" + textos());
        return porTexto;
    }

    /** The first visible text field under the view (for fields with no id, such as a dialog's). */
    public static EditText primeiroCampo(View view) {
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText)
            return view instanceof EditText ? (EditText) view : null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText campo = primeiroCampo(((ViewGroup) view).getChildAt(i));
                if (campo != null)
                    return campo;
            }
        return null;
    }

    private static View porTexto(View view, String texto) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && texto.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                View achada = porTexto(grupo.getChildAt(i), texto);
                if (achada != null)
                    return achada;
            }
        }
        return null;
    }

    public Activity digita(String campo, String texto) {
        ((TextView) (campo.isEmpty() ? primeiroCampo(raiz()) : acha(campo))).setText(texto);
        return estabiliza();
    }

    public Activity clica(String botao) {
        View view = acha(botao);
        comoProcesso(() -> {
            if (!view.performClick() && view.getParent() instanceof ListView) {
                ListView lista = (ListView) view.getParent();
                int posicao = lista.getPositionForView(view);
                lista.performItemClick(view, posicao, lista.getItemIdAtPosition(posicao));
            }
        });
        return estabiliza();
    }

    /** A key pressed on the device's keyboard (down and up), e.g. {@code KeyEvent.KEYCODE_F10}. */
    public Activity tecla(int codigo) {
        atual().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
        atual().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codigo));
        return estabiliza();
    }

    /** The top activity (another app's screen, e.g. the scanner) ends with RESULT_OK and these extras. */
    public Activity devolve(Intent dados) {
        atual().setResult(Activity.RESULT_OK, dados);
        atual().finish();
        return estabiliza();
    }

    // ---- the app ending its own process ----

    /** What System.exit turns into when the app calls it: the process ends, the JVM stays. */
    private static final String SAIDA = "System.exit(";

    private static void interceptaSaida() {
        if (System.getSecurityManager() != null)
            return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permissao) {
            }

            @Override
            public void checkPermission(java.security.Permission permissao, Object contexto) {
            }

            @Override
            public void checkExit(int status) {
                // only the app's own calls: the start and the test runner still end the JVM
                for (StackTraceElement quadro : new Throwable().getStackTrace())
                    if (quadro.getClassName().startsWith("daldanor.") && !quadro.getClassName().startsWith("daldanor.start.")) {
                        System.getProperties().put(SAIDA, status);
                        throw new SecurityException(SAIDA + status + ")");
                    }
            }
        });
    }

    /** How many times the app ended its process. */
    public int getSaidas() {
        return saidas;
    }

    /**
     * Runs an action or the app's queued work. When the app ends its process meanwhile, every
     * activity goes, the app's static state starts empty, and what it asked to start before ending
     * (its launcher) starts in the new process, as Android does.
     */
    private void comoProcesso(Runnable acao) {
        try {
            acao.run();
        } catch (RuntimeException e) {
            if (!System.getProperties().containsKey(SAIDA))
                throw e;
        }
        // the app may also catch what exit threw: the exit is noted aside
        Object status = System.getProperties().remove(SAIDA);
        if (status == null)
            return;
        saidas++;
        if (imprime)
            System.out.println("== the app ended its process (System.exit(" + status + ")); Android starts what it asked for in a new one");
        while (!pilha.isEmpty())
            encerra(pilha.pop());
        novoProcesso();
    }

    /** Empties the app's static state, as a new process has it. */
    public static void novoProcesso() {
        zera(MidwarePdvCore.class, "instance", null);
        zera(MidwarePdvCore.class, "classLoaderPdvCoreAndroid", null);
        zera(DaldanorActivitySplashScreen.class, "pdvIniciado", false);
        zera(DaldanorActivitySplashScreen.class, "recarregaInicialize", false);
        zera(DaldanorActivitySplashScreen.class, "leiauteTela", null);
        zera(ActivityPrincipal.class, "segundaTela", null);
        zera(ActivityPrincipal.class, "segundoDisplay", null);
        zera(CriaCompDinamicoProd.class, "instance", null);
        zera(DaldanorScannCamera.class, "instance", null);
        DaldanorApplication.throwableInit = null;
        // the provider's roots are read again from this process's folders
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void zera(Class<?> classe, String campo, Object valor) {
        try {
            Field field = classe.getDeclaredField(campo);
            field.setAccessible(true);
            field.set(null, valor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs steps such as {@code edtConfigLoja=12} (types into a field; {@code =texto}: into the
     * first field shown), {@code Gravar} (clicks what is named or shows that text, a list row too),
     * {@code KEYCODE_F10} (presses that key) and {@code resultado:SCAN_RESULT=789} (the top screen,
     * e.g. the scanner, answers that), separated by {@code ;}.
     */
    public void executa(String passos) {
        if (passos == null || passos.trim().isEmpty())
            return;
        for (String passo : passos.split(";")) {
            passo = passo.trim();
            if (passo.isEmpty())
                continue;
            if (imprime)
                System.out.println(">> " + passo);
            int igual = passo.indexOf('=');
            if (passo.startsWith("KEYCODE_"))
                tecla(KeyEvent.keyCodeFromString(passo));
            else if (passo.startsWith("resultado:"))
                devolve(new Intent().putExtra(passo.substring(10, igual), passo.substring(igual + 1)));
            else if (igual >= 0)
                digita(passo.substring(0, igual), passo.substring(igual + 1));
            else
                clica(passo);
        }
    }
}
