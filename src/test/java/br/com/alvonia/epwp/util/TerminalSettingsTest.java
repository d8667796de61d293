/*
 * Tests TerminalSettings, which takes settings in two parts, 0 and 1, and applies them to the
 * kernel's AID lists only once both parts are present and only when either part differs from what
 * was saved. The settings and app helpers build the nested TLVs, and the kernel service's aids and
 * aidsMC lists are checked by reading single fields out of each record.
 */
package br.com.alvonia.epwp.util;

import static br.com.alvonia.epwp.util.Tlvs.bytes;
import static br.com.alvonia.epwp.util.Tlvs.tlv;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk4.wangpos.libemvbinder.EmvCore;
import sdk4.wangpos.libemvbinder.InstalledKernel;
import wangpos.sdk4.emv.EmvKernelService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalSettingsTest {

    // EmvAppList stand-in record fields
    private static final int CL_FLOOR_LIMIT = 6, TERM_CAPAB = 26, MC_TXN_LMT_NO_ON_DEVICE = 11;
    /**
     * A record added straight to the kernel; whether it survives shows whether an update replaced
     * the kernel's AIDs.
     */
    private static final byte[] MARKER = bytes(1, 0);

    private Application app;
    private EmvKernelService service;
    private EmvCore core;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = InstalledKernel.install(app);
        core = new EmvCore(app);
        // The saved parts and the changed flag are static, so they are reset here; otherwise one
        // test's settings would carry into the next.
        TerminalSettings.savedData = new byte[2][];
        TerminalSettings.changed = false;
    }

    // shared values (the last one's first byte is the kernel id), then one map per application
    private static byte[] settings(int kernel, byte[]... apps) {
        byte[] defaults = tlv(0xE3, tlv(0x9F1A, bytes(0x00, 0x76)), tlv(0xDF01, bytes(kernel)));
        return tlv(0xE1, tlv(0xE2, tlv(0xC0, bytes(1)), defaults, tlv(0xE4, tlv(0xC1), apps.length > 0
                ? apps[0] : new byte[0], apps.length > 1 ? apps[1] : new byte[0])));
    }

    private static byte[] app(byte[]... values) {
        return tlv(0xE5, values);
    }

    /**
     * Returns the value of the first TLV whose first tag byte matches, or null when the record has
     * no such field.
     */
    private static byte[] field(byte[] record, int tag) {
        for (TLV t : TLV.Parse(record))
            if (t.tag[0] == tag)
                return t.value;
        return null;
    }

    @Test(timeout = 10000)
    public void kernel3AndMasterCardSettingsAreAppliedToTheKernel() throws Exception {
        core.addAID(MARKER);
        TerminalSettings ts = new TerminalSettings(app, core);
        // Constructing TerminalSettings clears the kernel's AIDs, marker included.
        assertTrue(service.aids.isEmpty());

        ts.updateIfDifferent(0, settings(3, app(tlv(0xDF20, bytes(0x01, 0x23, 0x45))), app()));
        // With only part 0 given, nothing is applied yet.
        assertTrue(service.aids.isEmpty());
        ts.updateIfDifferent(1, settings(2, app(tlv(0xDF20, bytes(0x01, 0x23, 0x45)))));

        // Part 0 brings two applications and part 1 brings one, giving three records in that
        // order.
        assertEquals(3, service.aids.size());
        assertArrayEquals(bytes(0, 0, 0, 1, 0x23, 0x45), field(service.aids.get(0), CL_FLOOR_LIMIT));
        // an application without its own value takes the shared one
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 3), field(service.aids.get(1), CL_FLOOR_LIMIT));
        // aidsMC is indexed like aids; only the third record, from part 1, gets an entry there,
        // and its limit carries the 0xDF20 value given.
        assertNull(service.aidsMC.get(1));
        assertArrayEquals(bytes(0, 1, 0x23, 0x45), field(service.aids.get(2), TERM_CAPAB));
        assertNotNull(service.aidsMC.get(2));
        assertArrayEquals(bytes(0, 0, 0, 1, 0x23, 0x45),
                field(service.aidsMC.get(2), MC_TXN_LMT_NO_ON_DEVICE));
    }

    @Test(timeout = 10000)
    public void settingsAreReappliedOnlyWhenEitherPartChanges() throws Exception {
        byte[] first = settings(3, app(tlv(0xDF20, bytes(0x50))));
        byte[] second = settings(2, app(tlv(0xDF20, bytes(0x60))));
        TerminalSettings ts = new TerminalSettings(app, core);
        ts.updateIfDifferent(0, first);
        ts.updateIfDifferent(1, second);
        core.addAID(MARKER);

        ts.updateIfDifferent(0, first.clone());
        ts.updateIfDifferent(1, second.clone());
        // Equal copies of both parts change nothing, so the two applied records plus the marker
        // remain.
        assertEquals(3, service.aids.size());

        ts.updateIfDifferent(0, settings(3, app(tlv(0xDF20, bytes(0x51)))));
        ts.updateIfDifferent(1, second.clone());
        // Changing only part 0 rebuilds the list from both parts, which drops the marker, and the
        // first record shows the new floor limit.
        assertEquals(2, service.aids.size());
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0x51), field(service.aids.get(0), CL_FLOOR_LIMIT));
    }
}
