/*
 * Checks the TLV parser and the byte helpers in Utils: multi-byte tags with long-form lengths,
 * lengths that run past the buffer, BCD, int and hex conversions, and file reads bounded by a size
 * limit. Byte arrays are built with Tlvs.bytes, so values above 0x7F can be written as plain ints.
 */
package br.com.alvonia.epwp.util;

import static br.com.alvonia.epwp.util.Tlvs.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class TlvUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tlvReadsMultiByteTagsAndLongFormLengths() {
        // Layout: a two-byte tag DF 02, the long-form length 81 C8 (200), 200 value bytes, then a
        // second five-byte TLV starting at offset 204.
        byte[] data = new byte[4 + 200 + 5];
        data[0] = (byte) 0xDF;
        data[1] = 0x02;
        // 0x81 says one length byte follows, which is needed because 200 is above the short-form
        // limit of 127.
        data[2] = (byte) 0x81;
        data[3] = (byte) 200;
        data[4] = 0x11;
        System.arraycopy(bytes(0x9F, 0x1A, 0x02, 0x00, 0x76), 0, data, 204, 5);

        List<TLV> tlvs = TLV.Parse(data);

        assertEquals(2, tlvs.size());
        assertArrayEquals(bytes(0xDF, 0x02), tlvs.get(0).tag);
        assertEquals(2, tlvs.get(0).length);
        assertEquals(200, tlvs.get(0).value.length);
        assertEquals(0x11, tlvs.get(0).value[0]);
        // The total of 204 is 2 tag bytes, 2 length bytes and 200 value bytes, which is also where
        // the second element starts.
        assertEquals(204, tlvs.get(0).getTotalLength());
        assertArrayEquals(bytes(0x9F, 0x1A), tlvs.get(1).tag);
        assertArrayEquals(bytes(0x00, 0x76), tlvs.get(1).value);
    }

    @Test
    public void tlvRejectsLengthsPastTheData() {
        // The length byte claims five value bytes, but only two follow.
        assertThrows(IllegalArgumentException.class, () -> TLV.getTLV(bytes(0x70, 0x05, 1, 2), 0));
        // 0x84 means four length bytes, giving 0x7FFFFFFF, far past the seven-byte buffer.
        assertThrows(IllegalArgumentException.class,
                () -> TLV.getTLV(bytes(0x70, 0x84, 0x7F, 0xFF, 0xFF, 0xFF, 0), 0));
        // 0x85 means five length bytes, and 0x0100000000 does not fit in an int.
        assertThrows(IllegalArgumentException.class,
                () -> TLV.getTLV(bytes(0x70, 0x85, 0x01, 0, 0, 0, 0, 0), 0));
    }

    @Test
    public void bcdIntAndHexConversions() {
        // Each nibble is one decimal digit, so 12 34 56 reads as 123456; with offset 1 and length
        // 2 only 34 56 is read, giving 3456.
        assertEquals(123456L, Utils.byteArrayToBcd(bytes(0x12, 0x34, 0x56)));
        assertEquals(3456L, Utils.byteArrayToBcd(bytes(0x12, 0x34, 0x56), 1, 2));
        assertEquals(999999999999L, Utils.byteArrayToBcd(bytes(0x99, 0x99, 0x99, 0x99, 0x99, 0x99)));
        // The bytes are read big-endian into the int.
        assertEquals(0xE060C8, Utils.byteArrayToInt(bytes(0xE0, 0x60, 0xC8)));
        assertArrayEquals(bytes(0x9F, 0x1A, 0x0a), Utils.hexStringToByteArray("9F1a0A"));
        // int2Bytes writes the low byte first, so 0x81020304 becomes 04 03 02 81.
        assertArrayEquals(bytes(0x04, 0x03, 0x02, 0x81), Utils.int2Bytes(0x81020304));
        assertEquals("null", Utils.byteArrayToHexString(null));
    }

    @Test
    public void readGivesTheFileOrNothingPastTheLimit() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes(1, 2, 3));

        // A limit equal to the file size returns the whole file; a smaller limit or a directory
        // gives null.
        assertArrayEquals(bytes(1, 2, 3), Utils.read(file, 3));
        assertNull(Utils.read(file, 2));
        assertNull(Utils.read(folder.getRoot(), 10000));
    }
}
