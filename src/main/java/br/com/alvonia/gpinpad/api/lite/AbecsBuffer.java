/*
 * Encodes and decodes fixed-length fields of five kinds on top of the ring buffer in Buffer: text
 * (A, S), decimal digits (N), hex text (H), unsigned binary numbers (X) and raw bytes (B). Each
 * field writer checks length and characters before writing and pads to the exact field width: text
 * with trailing spaces, digits and hex with leading '0', binary with leading zero bytes. Each
 * validating reader checks that enough bytes are available, consumes the field and checks its
 * bytes against a range table. Most methods take a mark() first and reset to it when an unchecked
 * exception escapes, so a rejected field leaves the cursors where they were.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class AbecsBuffer extends Buffer {

    /**
     * Uses the largest allowed capacity, MAX_CAPACITY.
     */
    public AbecsBuffer() {
        this(MAX_CAPACITY);
    }

    /**
     * The storage array is allocated by super before the capacity check runs, so an oversized
     * capacity is rejected only after allocation.
     */
    public AbecsBuffer(int capacity) {
        super(capacity);
        if (capacity > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    /**
     * Wraps a caller-supplied array; read=true starts it empty, read=false starts it full (see
     * Buffer.availableRead).
     */
    public AbecsBuffer(byte[] storage, boolean read) {
        super(storage, read);
        if (storage.length > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    /**
     * Shared writer for A and S fields: the value is encoded as ISO-8859-1 bytes, checked against
     * [min, max] (plus carriage return when newlines is set), written, then right-padded with
     * spaces to exactly length bytes; e.g. length 5 and "AB" writes "AB" followed by three spaces.
     */
    private AbecsBuffer writeAS(int length, String value, int min, int max, boolean newlines) throws ProtocolException, OverflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            if (value == null) {
                // A null value is written as an all-space field.
                value = "";
            }
            byte[] rawData = value.getBytes(StandardCharsets.ISO_8859_1);
            // The limit is on encoded bytes, not chars; for ISO-8859-1 each char is one byte.
            if (rawData.length > length) {
                throw new OverflowException("Field does not have enough room for data");
            }
            Utils.UByteRange acceptableRange = new Utils.UByteRange(min, max);
            // With newlines set, byte 0x0D is accepted in addition to the main range.
            Utils.UByteRange[] acceptableRanges = newlines ?
                    new Utils.UByteRange[] { acceptableRange, new Utils.UByteRange('\r') } :
                    new Utils.UByteRange[] { acceptableRange };
            int invalid = Utils.getInvalidIndex(rawData, acceptableRanges);
            if (invalid != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", rawData[invalid] & 0xFF, invalid);
            }
            write(rawData);
            for (int i = 0, n = length - rawData.length; i < n; i++) {
                write((byte) ' ');
            }
            return this;
        } catch (RuntimeException e) {
            reset(state);
            throw e;
        }
    }

    /**
     * Shared reader for A and S fields: consumes exactly length bytes, validates them against the
     * same ranges writeAS uses, then decodes them as ISO-8859-1 and hands the text to
     * Utils.StringUtils.rtrim.
     */
    private String readAS(int length, int min, int max, boolean newlines) throws ProtocolException, UnderflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            // The size is checked before reading, so an underflow consumes nothing.
            int available = availableRead();
            if (available < length) {
                throw new UnderflowException(
                        "Buffer does not have enough data (requested: %d, available: %d)",
                        length,
                        available);
            }
            byte[] rawData = new byte[length];
            read(rawData);
            Utils.UByteRange acceptableRange = new Utils.UByteRange(min, max);
            Utils.UByteRange[] acceptableRanges = newlines ?
                    new Utils.UByteRange[] { acceptableRange, new Utils.UByteRange('\r') } :
                    new Utils.UByteRange[] { acceptableRange };
            int invalid = Utils.getInvalidIndex(rawData, acceptableRanges);
            if (invalid != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", rawData[invalid] & 0xFF, invalid);
            }
            String value = Utils.StringUtils.rtrim(new String(rawData, StandardCharsets.ISO_8859_1));
            return value;
        } catch (RuntimeException e) {
            reset(state);
            throw e;
        }
    }

    public final AbecsBuffer writeA(int length, String value) throws ProtocolException, OverflowException {
        return writeA(length, value, false);
    }

    /**
     * RANGE_A accepts only bytes 32 to 126.
     */
    public final AbecsBuffer writeA(int length, String value, boolean newlines) throws ProtocolException, OverflowException {
        return writeAS(length, value, RANGE_A.min, RANGE_A.max, newlines);
    }

    public final String readA(int length) throws ProtocolException, UnderflowException {
        return readA(length, false);
    }

    public final String readA(int length, boolean newlines) throws ProtocolException, UnderflowException {
        return readAS(length, RANGE_A.min, RANGE_A.max, newlines);
    }

    public final AbecsBuffer writeS(int length, String value) throws ProtocolException, OverflowException {
        return writeS(length, value, false);
    }

    /**
     * RANGE_S accepts bytes 32 to 255, so Latin-1 letters pass where an A field would reject them.
     */
    public final AbecsBuffer writeS(int length, String value, boolean newlines) throws ProtocolException, OverflowException {
        return writeAS(length, value, RANGE_S.min, RANGE_S.max, newlines);
    }

    public final String readS(int length) throws ProtocolException, UnderflowException {
        return readS(length, false);
    }

    public final String readS(int length, boolean newlines) throws ProtocolException, UnderflowException {
        return readAS(length, RANGE_S.min, RANGE_S.max, newlines);
    }

    /**
     * Writes a decimal field left-padded with '0'; e.g. writeN(5, "42") writes "00042", and a null
     * value gives an all-zero field. Validation runs before the first write, so a bad digit writes
     * nothing.
     */
    public AbecsBuffer writeN(int length, String value) throws ProtocolException, OverflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            if (value == null) {
                value = "";
            }
            byte[] rawData = value.getBytes(StandardCharsets.US_ASCII);
            if (rawData.length > length) {
                throw new OverflowException(
                        "Number length (%d) is greater than field length (%d)",
                        rawData.length,
                        length);
            }
            // Only '0' to '9' pass, so signs, spaces and decimal points are rejected.
            int invalid = Utils.getInvalidIndex(rawData, RANGE_N);
            if (invalid != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", rawData[invalid] & 0xFF, invalid);
            }
            for (int i = 0, n = length - rawData.length; i < n; i++) {
                write((byte) '0');
            }
            write(rawData);
            return this;
        } catch (RuntimeException e) {
            reset(state);
            throw e;
        }
    }
    /**
     * Returns the text of in's readable bytes, taken without consuming them (Buffer.toString peeks
     * and resets), minus its first two characters, and prints that result to standard output.
     * Fewer than two readable bytes makes substring throw StringIndexOutOfBoundsException.
     */
    public final String readClr(AbecsBuffer in)
    {
        String check = String.valueOf(in);

        System.out.println("ReadCLR retorna "+check.substring(2));

        return check.substring(2);
    }

    /**
     * A negative value formats with a leading '-', which fails RANGE_N in writeN(int, String) and
     * raises ProtocolException.
     */
    public final AbecsBuffer writeN(int length, long value) throws OverflowException {
        return writeN(length, String.format("%d", value));
    }

    /**
     * A null BigInteger is written as an all-zero field.
     */
    public final AbecsBuffer writeN(int length, BigInteger value) throws OverflowException {
        return writeN(length, value == null ? "" : value.toString());
    }

    /**
     * Reads a numeric field as an integer, ignoring leading zeros.
     */
    public final BigInteger readN(int length) throws ProtocolException, UnderflowException {
        // An all-zero field such as "000" comes back empty from the zero-stripping read, so the
        // empty case maps to 0 instead of reaching the BigInteger constructor, which would reject
        // an empty string.
        String number = readN(length, true);
        return number.isEmpty() ? BigInteger.valueOf(0) : new BigInteger(number);
    }

    /**
     * Consumes exactly length digit bytes; with removeLeadingZeros the ASCII text is passed
     * through Utils.StringUtils.ltrim with '0', otherwise it is returned as read.
     */
    public final String readN(int length, boolean removeLeadingZeros) throws ProtocolException, UnderflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            int available = availableRead();
            if (available < length) {
                throw new UnderflowException(
                        "Buffer does not have enough data (requested: %d, available: %d)",
                        length,
                        available);
            }
            byte[] rawData = new byte[length];
            read(rawData);
            int invalid = Utils.getInvalidIndex(rawData, RANGE_N);
            if (invalid != -1) {
                throw new ProtocolException("Invalid byte (0x%02X) at index %d", rawData[invalid] & 0xFF, invalid);
            }
            String value = removeLeadingZeros ?
                    Utils.StringUtils.ltrim(new String(rawData, StandardCharsets.US_ASCII), '0') :
                    new String(rawData, StandardCharsets.US_ASCII);
            return value;
        } catch (RuntimeException e) {
            reset(state);
            throw e;
        }
    }

    /**
     * length is in hex characters, not bytes; the bytes in data[offset, offset+count) are first
     * turned into hex text by Utils.Hex.toHex and then written as a hex string.
     */
    public final AbecsBuffer writeH(int length, byte[] data, int offset, int count) throws OverflowException {
        return writeH(length, Utils.Hex.toHex(data == null ? EMPTY_RAW : data, offset, count, ""));
    }

    /**
     * A null array is written as an all-'0' field.
     */
    public final AbecsBuffer writeH(int length, byte[] data) throws OverflowException {
        if (data == null) {
            data = EMPTY_RAW;
        }
        return writeH(length, data, 0, data.length);
    }

    /**
     * Writes hex text left-padded with '0' and upper-cased; e.g. writeH(6, "ab1") writes "000AB1".
     */
    public final AbecsBuffer writeH(int length, String data) throws ProtocolException, OverflowException {
        State state = mark();
        if (data == null) {
            data = "";
        }
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            // Hex fields hold whole bytes, so an odd width is refused before anything is written.
            if (length % 2 != 0) {
                throw new IllegalArgumentException("Field length is not even");
            }
            byte[] ascii = data.getBytes(StandardCharsets.US_ASCII);
            if (ascii.length > length) {
                throw new OverflowException("Field length is not enough for given data");
            }
            // Lower-case a to f pass here and are only upper-cased later.
            int invalid = Utils.getInvalidIndex(ascii, HEX_RANGES);
            if (invalid != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", ascii[invalid] & 0xFF, invalid);
            }
            for (int i = 0, n = length - ascii.length; i < n; i++) {
                write((byte) '0');
            }
            // Subtracting 'a' - 'A' (32) turns 'a' to 'f' into 'A' to 'F'; digits are untouched.
            // The padding written just above is already '0', so this order does not change the
            // output.
            for (int i = 0; i < ascii.length; i++) {
                byte c = ascii[i];
                if (c >= 'a' && c <= 'f') {
                    ascii[i] -= 'a' - 'A';
                }
            }
            write(ascii);
            return this;
        } catch (RuntimeException e) {
            reset(state);
            throw e;
        }
    }

    /**
     * Consumes length hex characters. When leading zeros are stripped, a '0' is put back if the
     * rest is odd in length, so the result always holds whole bytes; e.g. "000AB1" becomes "AB1",
     * then "0AB1".
     */
    public final String readH(int length, boolean removeLeadingZeros) throws ProtocolException, UnderflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            if (length % 2 != 0) {
                throw new IllegalArgumentException("Field length is not even");
            }
            // readBytes throws UnderflowException when fewer than length bytes are available, and
            // the catch restores the cursors.
            byte[] rawData = readBytes(length);
            int invalid = Utils.getInvalidIndex(rawData, HEX_RANGES);
            if (invalid != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", rawData[invalid] & 0xFF, invalid);
            }
            String value = removeLeadingZeros ?
                    Utils.StringUtils.ltrim(new String(rawData, StandardCharsets.US_ASCII), '0') :
                    new String(rawData, StandardCharsets.US_ASCII);
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            return value;
        } catch (RuntimeException e) {
            reset(state);
            throw e;
        }
    }

    /**
     * Keeps leading zeros so the decoded array keeps the field's byte count; a length of 4 hex
     * characters gives 2 bytes.
     */
    public final byte[] readH(int length) throws ProtocolException, UnderflowException {
        return Utils.Hex.fromHex(readH(length, false));
    }

    /**
     * Goes through the decimal string so that the BigInteger overload handles both the sign and
     * the width check.
     */
    public final AbecsBuffer writeX(int length, long number) throws OverflowException {
        return writeX(length, new BigInteger(Long.toString(number)));
    }

    /**
     * Writes an unsigned big-endian number in length bytes, with zero bytes on the left; the bit
     * width passed on is length * 8, e.g. 16 bits for a 2-byte field.
     */
    public final AbecsBuffer writeX(int length, BigInteger number) throws OverflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            byte[] bytes;
            try {
                // Any runtime failure of the conversion, such as a number that needs more bits
                // than the field has, is reported as OverflowException; a null number writes
                // length zero bytes.
                bytes = number == null ? EMPTY_RAW : Utils.toUnsignedByteArray(number, length * Byte.SIZE);
            } catch (RuntimeException e) {
                throw new OverflowException(e, "Field length is not enough for given data");
            }
            for (int i = 0, n = length - bytes.length; i < n; i++) {
                write((byte) 0);
            }
            write(bytes);
            return this;
        } catch (RuntimeException e) {
            reset(state);
            throw e;
        }
    }

    /**
     * Reads length bytes as an unsigned big-endian number.
     */
    public final BigInteger readX(int length) throws UnderflowException {
        State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            byte[] bytes = readBytes(length);
            // new BigInteger(bytes) reads the bytes as signed two's complement, so FF FF would
            // give -1; Utils.toUnsigned is given the field's bit width to reinterpret that. A
            // length of 0 gives an empty array, for which the BigInteger constructor throws
            // NumberFormatException, and the catch restores the cursors.
            BigInteger number = Utils.toUnsigned(new BigInteger(bytes), length * Byte.SIZE);
            return number;
        } catch (RuntimeException e) {
            reset(state);
            throw e;
        }
    }

    /**
     * Decodes the hex text to bytes and writes them with no padding; a null string writes nothing.
     */
    public final AbecsBuffer writeB(String data) throws OverflowException {
        return writeB(Utils.Hex.fromHex(data == null ? "" : data));
    }

    public final AbecsBuffer writeB(byte[] data) throws OverflowException {
        if (data == null) {
            data = EMPTY_RAW;
        }
        return writeB(data, 0, data.length);
    }

    /**
     * Unlike the other field writers there is no width or padding, and no mark/reset here;
     * Buffer.write checks the free space before it copies any byte.
     */
    public final AbecsBuffer writeB(byte[] data, int offset, int count) throws OverflowException {
        write(data == null ? EMPTY_RAW : data, offset, count);
        return this;
    }

    /**
     * Raw bytes are returned as read, with no validation.
     */
    public final byte[] readB(int length) throws UnderflowException {
        return readBytes(length);
    }

    /**
     * The parameter serializes itself through this buffer; null writes nothing.
     */
    public final AbecsBuffer writeParameter(Parameter p) throws OverflowException {
        if (p != null) {
            p.writeInto(this);
        }
        return this;
    }

    /**
     * Delegates decoding to Parameter.readParameter, which reads from this buffer's current read
     * cursor.
     */
    public final <P extends Parameter> P readParameter() throws UnderflowException {
        return Parameter.readParameter(this);
    }

    static final Utils.UByteRange RANGE_A = new Utils.UByteRange(32, 126);             // Graphic ASCII
    static final Utils.UByteRange RANGE_S = new Utils.UByteRange(32, 255);             // Graphic ASCII + Latin-1
    static final Utils.UByteRange RANGE_N = new Utils.UByteRange('0', '9');            // Numeric
    /**
     * Both letter cases are listed so writeH can accept lower-case input before it upper-cases it.
     */
    static final Utils.UByteRange[] HEX_RANGES = new Utils.UByteRange[] {              // Hexadecimal digits
            new Utils.UByteRange('0', '9'),
            new Utils.UByteRange('A', 'F'),
            new Utils.UByteRange('a', 'f'),
    };

    /**
     * Shared zero-length array used in place of null data.
     */
    private static final byte[] EMPTY_RAW = new byte[0];

    /**
     * Maximum buffer capacity in bytes.
     */
    public static final int MAX_CAPACITY = 2049;
}
