/*
 * Catches uncaught exceptions from any thread, saves the error text to shared preferences, logs it
 * and restarts the app at the splash screen. A failure on the main thread restarts and kills the
 * process at once. Other threads post the restart half a second later on the main looper.
 */
package daldanor.pdv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import daldanor.activity.DaldanorActivitySplashScreen;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context ctx;

    public CrashHandler(Context context) {
        ctx = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The previous default handler is not called, so the process is only ended here when the main thread failed.
        throwable.printStackTrace();
        // Stored under the key error in CrashHandlerPrefs as the throwable's toString, for example
        // java.lang.IllegalStateException: message.
        SharedPreferences preferences = ctx.getSharedPreferences("CrashHandlerPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("error", throwable.toString());
        editor.apply();
        // commit writes synchronously, so the value reaches storage before the process can be
        // killed below.
        editor.commit();
        AppBootStrapImpl.getInstance().logErro("Crash application - Erro não tratado", throwable);
        AppBootStrapImpl.getInstance().logInfo("Encerramento forçado da aplicação");
        Intent intent = new Intent(ctx.getApplicationContext(), DaldanorActivitySplashScreen.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK drops the old
        // back stack so the splash screen begins a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (thread == Looper.getMainLooper().getThread()) {
            ctx.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        // The main looper is still alive after a worker-thread crash, so the restart is posted
        // there with a 500 ms delay and the process keeps running.
        new Handler(Looper.getMainLooper()).postDelayed(() -> ctx.startActivity(intent), 500);
    }
}
