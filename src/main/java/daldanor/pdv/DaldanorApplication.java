/*
 * Application class that installs crash handling and creates the AppBootStrap singleton when the
 * base context is attached. It keeps the screen size taken from the current activity. Activities
 * hand themselves in through setAppContext, which also passes the density and the activity to
 * AppBootStrap.
 */
package daldanor.pdv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import br.com.daldanor.pdvmidware.AppBootStrap;

public class DaldanorApplication extends Application {

    public static Throwable throwableInit;

    /**
     * Pixel sizes filled in by setAppContext; both stay 0 until an activity calls it.
     */
    private static int widthScreen;

    private static int heightScreen;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
        // Installed here so that crashes during the earliest startup are caught as well.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Creating the object registers it as AppBootStrap's instance, and setContext gives it the
        // application context before any activity exists.
        AppBootStrapImpl appBootStrap = new AppBootStrapImpl();
        appBootStrap.setContext(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppBootStrap.getInstance().finalizaBootStrap();
    }

    /**
     * Reads the default display metrics of the given activity, so the stored sizes follow
     * whichever activity called last.
     */
    public static void setAppContext(Activity c) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        c.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        widthScreen = displayMetrics.widthPixels;
        heightScreen = displayMetrics.heightPixels;
        // The cast truncates, so density 2.75 is passed as 2 and 1.5 as 1.
        int density = (int) displayMetrics.density;
        AppBootStrap.getInstance().setDensity(density);
        AppBootStrap.getInstance().setActivityContext(c);
    }

    public static int getHeightScreen() {
        return heightScreen;
    }

    public static int getWidthScreen() {
        return widthScreen;
    }

    /**
     * Hands a second-screen context to the bootstrap instance.
     */
    public static void setCtxSegunda(Context ctx) {
        AppBootStrapImpl.getInstance().setCtxSegundaTela(ctx);

    }
}
