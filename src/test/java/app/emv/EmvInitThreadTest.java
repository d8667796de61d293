/*
 * Checks that Main.init, given the application, sets Main.emv from another thread and stores the
 * context; the test polls until emv appears, then adds one AID through it and expects the
 * installed kernel service to hold exactly that one.
 */
package app.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.alvonia.epwp.Main;
import sdk4.wangpos.libemvbinder.InstalledKernel;
import wangpos.sdk4.emv.EmvKernelService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmvInitThreadTest {

    @Test(timeout = 10000)
    public void initStartsTheKernelConnectedToTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmvKernelService service = InstalledKernel.install(app);
        // Cleared first so the polling loop waits for the value init sets, not one left by an
        // earlier test.
        Main.emv = null;

        Main.init(app);
        while (Main.emv == null)
            Thread.sleep(10);

        assertSame(app, Main.context);
        assertEquals(0, Main.emv.addAID(new byte[] {1, 5, (byte) 0xA0, 0, 0, 0, 4}));
        assertEquals(1, service.aids.size());
    }
}
