/*
 * Tests CAPKData against an installed kernel service that records the keys it holds. A single
 * serialized CAPK is added to the kernel before each SetCAPKs call, so the test can tell whether
 * the call replaced the kernel's keys or left them. Key lists are TLV-encoded with the Tlvs
 * helpers.
 */
package br.com.alvonia.epwp.util;

import static br.com.alvonia.epwp.util.Tlvs.bytes;
import static br.com.alvonia.epwp.util.Tlvs.tlv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import sdk4.wangpos.libemvbinder.CAPK;
import sdk4.wangpos.libemvbinder.EmvCore;
import sdk4.wangpos.libemvbinder.InstalledKernel;
import wangpos.sdk4.emv.EmvKernelService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CAPKDataTest {

    private Application app;
    private EmvKernelService service;
    private EmvCore core;
    private byte[] installedKey;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = InstalledKernel.install(app);
        core = new EmvCore(app);
        CAPK key = new CAPK(app);
        key.setRID("A000000004");
        key.setKeyID("05");
        key.setModul("C3F1");
        key.setExponent("03");
        installedKey = key.toByteArray();
    }

    /**
     * Builds one key entry as nested TLVs; the 64-byte and 20-byte fields are zero-filled, so keys
     * differ only in RID and index.
     */
    private static byte[] key(String rid, int index) {
        return tlv(0x61, tlv(0x9F06, Utils.hexStringToByteArray(rid)), tlv(0x9F22, bytes(index)),
                tlv(0xDF02, new byte[64]), tlv(0xDF04, bytes(3)), tlv(0xDF03, new byte[20]));
    }

    private boolean kernelHoldsInstalledKey() {
        return service.capks.stream().anyMatch(k -> Arrays.equals(k, installedKey));
    }

    @Test(timeout = 10000)
    public void loadReplacesTheKernelKeysAndAnUnchangedReloadLeavesThem() throws Exception {
        core.addCAPK(installedKey);
        // Constructing CAPKData empties the kernel even though a key was just added, and capkData
        // starts null.
        CAPKData capks = new CAPKData(app, core);
        assertNull(capks.capkData);
        assertTrue(service.capks.isEmpty());

        byte[] data = tlv(0xE0, key("A000000004", 5), key("A000000003", 9));
        core.addCAPK(installedKey);
        capks.SetCAPKs(data);
        assertSame(data, capks.capkData);
        assertFalse(kernelHoldsInstalledKey());

        core.addCAPK(installedKey);
        // An equal copy is not taken as new: capkData keeps the first array, and the key added
        // just before stays as the kernel's only one.
        capks.SetCAPKs(data.clone());
        assertSame(data, capks.capkData);
        assertEquals(1, service.capks.size());
        assertTrue(kernelHoldsInstalledKey());
    }

    @Test(timeout = 10000)
    public void parseCapksReadsEachKeyAndGivesNoneForTruncatedData() {
        CAPKData capks = new CAPKData(app, core);
        byte[] data = tlv(0xE0, key("A000000004", 5), key("A000000003", 9));

        assertEquals(2, capks.parseCapks(data).size());
        // a key cut short loses the whole list
        byte[] cut = Arrays.copyOf(data, data.length - 10);
        // Lowers the byte at index 2 by the ten bytes cut off, so the outer container's length
        // matches the shorter data while the last key inside stays truncated.
        cut[2] = (byte) (cut[2] - 10);
        assertEquals(0, capks.parseCapks(cut).size());
    }
}
