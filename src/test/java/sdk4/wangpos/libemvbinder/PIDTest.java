/*
 * Round-trips a PID through its fixed 51-byte record: hex-string fields are packed into their byte
 * slots, the slots are checked, and the record is parsed back into lowercase hex of each slot's
 * full width. Re-serialising the parsed PID must give the same bytes.
 */
package sdk4.wangpos.libemvbinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class PIDTest {

    @Test
    public void recordLaysOutEachFieldInItsSlotAndParsesBack() {
        PID pid = new PID();
        pid.setmProID("A0000000031010");
        pid.setmProIDLen("07");
        pid.setmEnableFlag("1");
        pid.setmPaywaveTransLimit("0000000000010000");
        pid.setmPaywaveCVMLimit("0000000000005000");
        // A short value is right-aligned in its slot, so "ff" lands in the last of the floor
        // limit's eight bytes (flat[48]) and parses back as 00000000000000ff.
        pid.setmPaywaveFloorLimit("ff");
        pid.setmCLNotAllowFlag("01");

        byte[] flat = pid.toByteArray();

        assertEquals(51, flat.length);
        // The product ID is left-aligned instead: its 7 bytes open a 17-byte slot whose rest stays
        // zero, so it parses back with 20 trailing zero digits.
        assertArrayEquals(new byte[] {(byte) 0xA0, 0, 0, 0, 0x03, 0x10, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                Arrays.copyOfRange(flat, 0, 17));
        assertEquals(0x07, flat[17]);
        assertEquals(0x01, flat[18]);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0x01, 0, 0}, Arrays.copyOfRange(flat, 25, 33));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0x50, 0}, Arrays.copyOfRange(flat, 33, 41));
        assertEquals((byte) 0xFF, flat[48]);
        assertEquals(0x01, flat[50]);

        PID parsed = new PID();
        parsed.parseByteArray(flat);
        assertEquals("a0000000031010" + "00".repeat(10), parsed.getmProID());
        assertEquals("07", parsed.getmProIDLen());
        assertEquals("0000000000010000", parsed.getmPaywaveTransLimit());
        assertEquals("00000000000000ff", parsed.getmPaywaveFloorLimit());
        assertEquals("00", parsed.getmTermQuali_byte2());
        assertArrayEquals(flat, parsed.toByteArray());
    }
}
