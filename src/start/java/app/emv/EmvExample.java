/*
 * Runs as a Robolectric test, and main exits with 0 or 1 by the JUnit result. The test installs
 * the kernel service and sets Main.context. It then blocks until EmvInitThread ends, and only
 * after that builds CAPKData and TerminalSettings on Main.emv. The counts and hex dumps printed at
 * the end are read straight from the service's capks, aids and aidsMC lists.
 */
package app.emv;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HexFormat;

import br.com.alvonia.epwp.Main;
import br.com.alvonia.epwp.util.CAPKData;
import br.com.alvonia.epwp.util.TerminalSettings;
import br.com.alvonia.epwp.util.Utils;
import sdk4.wangpos.libemvbinder.EmvBinder;
import sdk4.wangpos.libemvbinder.InstalledKernel;
import wangpos.sdk4.emv.EmvKernelService;

/** Starts the EMV kernel, loads CA keys and terminal settings, and prints what the kernel service holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmvExample {

    /**
     * Hex text, turned into bytes by Utils.hexStringToByteArray before CAPKData.SetCAPKs receives
     * it.
     */
    static final String KEYS = "E030612E9F0605A0000000049F220105DF0204C3F1A2B7DF040103DF0314"
            + "00112233445566778899AABBCCDDEEFF00112233";
    // kernel 3 settings, then the MasterCard ones: shared values (kernel id last), one application
    static final String KERNEL3 = "E11CE21AC00101E3099F1A020076DF010103E40AC100E506DF2003012345";
    static final String MASTERCARD = "E11CE21AC00101E3099F1A020076DF010102E40AC100E506DF2003012345";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(EmvExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned service is kept so its lists can be read back after the updates.
        EmvKernelService service = InstalledKernel.install(app);
        Main.context = app;
        Thread init = new EmvInitThread();
        init.start();
        // join holds the test until the init thread ends, so everything below runs after that
        // thread's work.
        init.join();
        System.out.println("binder pool connected: " + EmvBinder.getInstance(app).mBinderConnected);

        new CAPKData(app, Main.emv).SetCAPKs(Utils.hexStringToByteArray(KEYS));
        TerminalSettings settings = new TerminalSettings(app, Main.emv);
        // Index 0 takes the kernel 3 block and index 1 the MasterCard block.
        settings.updateIfDifferent(0, Utils.hexStringToByteArray(KERNEL3));
        settings.updateIfDifferent(1, Utils.hexStringToByteArray(MASTERCARD));

        System.out.println("CA keys held: " + service.capks.size());
        // aidsMC is read at each index of aids, so a shorter aidsMC list throws; a null entry
        // prints no MasterCard part.
        for (int i = 0; i < service.aids.size(); i++)
            System.out.println("application " + i + ": " + HexFormat.of().formatHex(service.aids.get(i))
                    + (service.aidsMC.get(i) == null ? ""
                            : " MasterCard: " + HexFormat.of().formatHex(service.aidsMC.get(i))));
    }
}
