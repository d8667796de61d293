/*
 * Runs as a Robolectric test, and main exits with 0 on JUnit success. The init thread is stored in
 * comp.mInitializeThread before it starts. The language and timeout threads run together, and both
 * are joined before LorvaRiaNative.calls is printed. Each code is then passed to throwByErrorCode:
 * a code that throws prints the exception, and one that returns prints success.
 */
package app.lorvaria;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.alvonia.lorvaria.LorvaRia;
import br.com.alvonia.lorvaria.LorvaRiaException;
import br.com.alvonia.lorvaria.LorvaRiaNative;
import br.com.alvonia.lorvaria.enums.LANGUAGE;

/** Starts the pin-pad wrapper, sets its language and PIN timeout, then turns a few codes into exceptions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvaRiaExample {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LorvaRiaExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        LorvaRia comp = new LorvaRia(RuntimeEnvironment.getApplication());
        comp.mInitializeThread = new LorvaRiaInitThread(comp);
        comp.mInitializeThread.start();
        Thread language = new LanguageThread(comp, LANGUAGE.PORTUGUESE);
        Thread timeout = new GpinTimeoutThread(comp, 60);
        language.start();
        timeout.start();
        language.join();
        timeout.join();
        System.out.println("pin-pad library calls: " + LorvaRiaNative.calls);

        // All five codes take the same path; throwByErrorCode alone decides which of them throw.
        for (int code : new int[] {0, 12, 43, 2, 23}) {
            try {
                LorvaRiaException.throwByErrorCode(code);
                System.out.println(code + ": success");
            } catch (LorvaRiaException e) {
                System.out.println(code + ": " + e);
            }
        }
    }
}
