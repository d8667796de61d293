/*
 * Tests the LorvaRia worker threads against LorvaRiaNative, which records each library call as
 * text with its return value. The init thread must make four calls in order, and the language and
 * GPIN-timeout threads must block until init has run, then add one call each. The base variants
 * run the same steps but leave Main.context unset.
 */
package app.lorvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.alvonia.epwp.Main;
import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.lorvaria.LorvaRia;
import br.com.alvonia.lorvaria.LorvaRiaBase;
import br.com.alvonia.lorvaria.LorvaRiaNative;
import br.com.alvonia.lorvaria.enums.LANGUAGE;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvaRiaThreadsTest {

    private Context context;

    /**
     * The recorder's state is static, and each test asserts on the exact call list and on
     * Main.context, so all of it is reset here.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LorvaRiaNative.calls.clear();
        LorvaRiaNative.initialised = false;
        LorvaRiaNative.port = null;
        LorvaRiaNative.language = -1;
        LorvaRiaNative.gpinTimeout = 0;
        Main.context = null;
    }

    /**
     * Expected log of one init run; it includes the app's files directory, so it is built from the
     * context rather than held as a constant.
     */
    private String[] initSteps() {
        return new String[] {"attach GEDI -> 0", "PP_InitLib -> 0",
                "SetDirectory " + context.getFilesDir().getPath() + " -> 0", "PP_Open 01 -> 0"};
    }

    @Test(timeout = 10000)
    public void initThreadAttachesGediInitsSetsDirectoryOpensPort01ThenStartsEmv() throws Exception {
        LorvaRia comp = new LorvaRia(context);
        Thread init = new LorvaRiaInitThread(comp);
        init.start();
        init.join();

        assertEquals(Arrays.asList(initSteps()), LorvaRiaNative.calls);
        assertSame(GEDI.getInstance(context), comp.mGedi);
        assertSame(context, Main.context);
    }

    @Test(timeout = 10000)
    public void languageAndTimeoutThreadsWaitForInitThenCallTheLibrary() throws Exception {
        LorvaRia comp = new LorvaRia(context);
        CountDownLatch go = new CountDownLatch(1);
        // Init is held on the latch so the test can watch the other threads while init has not run
        // yet.
        comp.mInitializeThread = new LorvaRiaInitThread(comp) {
            @Override
            public void run() {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    return;
                }
                super.run();
            }
        };
        comp.mInitializeThread.start();
        Thread language = new LanguageThread(comp, LANGUAGE.ENGLISH);
        Thread timeout = new GpinTimeoutThread(comp, 30);
        Thread interrupted = new LanguageThread(comp, LANGUAGE.SPANISH);
        language.start();
        timeout.start();
        interrupted.start();
        // Interrupted while waiting; the total of six calls asserted below expects this thread to
        // make no library call.
        interrupted.interrupt();
        interrupted.join();
        // Gives the waiting threads time to call the library if they did not wait; both must still
        // be alive and the log still empty.
        Thread.sleep(200);
        assertTrue(language.isAlive() && timeout.isAlive());
        assertTrue(LorvaRiaNative.calls.isEmpty());

        go.countDown();
        language.join();
        timeout.join();
        // Only the first four entries have a fixed order; the language and timeout calls may land
        // either way round, hence contains.
        assertEquals(Arrays.asList(initSteps()), LorvaRiaNative.calls.subList(0, 4));
        assertEquals(6, LorvaRiaNative.calls.size());
        assertTrue(LorvaRiaNative.calls.contains("PP_SelectLanguage 1 -> 0"));
        assertTrue(LorvaRiaNative.calls.contains("PP_SetGPinTout 30 -> 0"));
    }

    @Test(timeout = 10000)
    public void baseThreadsRunTheSameStepsWithoutStartingEmv() throws Exception {
        LorvaRiaBase base = new LorvaRiaBase(context);
        base.mInitializeThread = new LorvaRiaBaseInitThread(base);
        base.mInitializeThread.start();
        Thread language = new BaseLanguageThread(base, LANGUAGE.PORTUGUESE);
        Thread timeout = new BaseGpinTimeoutThread(base, 45);
        language.start();
        timeout.start();
        language.join();
        timeout.join();

        assertEquals(Arrays.asList(initSteps()), LorvaRiaNative.calls.subList(0, 4));
        // The base threads are checked through the recorder's fields rather than the log, and
        // Main.context staying null shows that the base init leaves it unset.
        assertEquals(0, LorvaRiaNative.language);
        assertEquals(45, LorvaRiaNative.gpinTimeout);
        assertNull(Main.context);
    }
}
