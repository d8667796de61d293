package br.com.alvonia.gpinpad;

import static br.com.alvonia.gpinpad.Utils.getInvalidIndex;

import br.com.alvonia.gpinpad.Utils.Hex;
import br.com.alvonia.gpinpad.Utils.StringUtils;
import br.com.alvonia.gpinpad.Utils.UByteRange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Buffer class with ABECS-specific methods.
 * <p>
 * This class implements different methods for reading and writing fields according to the ABECS specification.
 */
public class AbecsBuffer extends Buffer {
    /**
     * Shared zero-length array that stands in for null byte input, so null data is written as
     * padding only.
     */
    private static final byte[] EMPTY_RAW = {};
    /**
     * Both constructors reject any capacity above this limit with IllegalArgumentException.
     */
    public static final int MAX_CAPACITY = 2049;

    /**
     * Character ranges for the ABECS field types, each given as a min and max byte value. A is
     * 0x20..0x7E, S widens it up to 0xFF, and N covers the digits '0'..'9'.
     */
    static final UByteRange  RANGE_A = new UByteRange(0x20, 0x7E);
    static final UByteRange  RANGE_S = new UByteRange(0x20, 0xFF);
    static final UByteRange  RANGE_N = new UByteRange(0x30, 0x39);
    /**
     * Hex fields accept digits plus both letter cases. writeH uppercases the letters before
     * writing, while readH returns them as received.
     */
    static final UByteRange[] HEX_RANGES = {
            new UByteRange(0x30, 0x39),
            new UByteRange(0x41, 0x46),
            new UByteRange(0x61, 0x66)
    };

    public AbecsBuffer() {
        this(MAX_CAPACITY);
    }

    public AbecsBuffer(int capacity) {
        // The superclass allocates storage before this check runs, because Java requires the super
        // call first.
        super(capacity);
        if (capacity > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    public AbecsBuffer(byte[] storage, boolean full) {
        // The caller's array becomes the storage, so its length is what gets checked against
        // MAX_CAPACITY.
        super(storage, full);
        if (storage.length > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    /**
     * Shared writer for A and S fields. The content is left-aligned and padded on the right with
     * spaces up to length, e.g. length 5 and "AB" gives "AB   ". An unchecked exception restores
     * the cursors saved on entry before it is rethrown, so nothing is left half-written.
     */
    private AbecsBuffer writeAS(int length, String data, int first, int last, boolean allowCr)
            throws ProtocolException, OverflowException {
        final Buffer.State state = mark();
        try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");
            // Null content is treated as empty, which writes a field of only spaces.
            if (data == null) data = "";
            // ISO-8859-1 maps each character to one byte, so the length check below counts
            // characters one-for-one.
            byte payload[] = data.getBytes(StandardCharsets.ISO_8859_1);
            // The size check comes before character validation. Oversized content reports
            // OverflowException even when it also holds invalid bytes.
            if (payload.length > length) {
                throw new OverflowException("Field does not have enough room for data");
            }

            final UByteRange range = new UByteRange(first, last);

            int invalid = -1;
            if (allowCr) {
                // A carriage return (0x0D) is accepted as an extra range alongside the field's own
                // range.
                invalid = getInvalidIndex(payload, range, new UByteRange(0x0D));
            } else {
                invalid = getInvalidIndex(payload, range);
            }
            if (invalid != -1) {
                throw new ProtocolException(
                        "Invalid character (0x%02X) at position %d", payload[invalid] & 0xFF, invalid);
            }

            write(payload);

            int padLen = length - payload.length;
            // The padding byte 0x20 lies inside both the A and S ranges, so readAS accepts a
            // padded field.
            for (int ii = 0; ii < padLen; ii++) write((byte) 0x20);

            return this;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * Shared reader for A and S fields, the counterpart of writeAS. Exactly length bytes are
     * consumed, and the cursors roll back on an unchecked exception.
     */
    private String readAS(int length, int first, int last, boolean allowCr)
            throws ProtocolException, UnderflowException {
        final Buffer.State state = mark();
        try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");
            // Checking up front reports the requested length in the message before any byte is
            // consumed.
            int available = availableRead();
            if (available < length) {
                throw new UnderflowException(
                        "Buffer does not have enough data (requested: %d, available: %d)", length, available);
            }

            final byte data[] = new byte[length];
            // Bytes are consumed before they are validated. On an invalid byte, the catch block
            // rewinds the read cursor so the field can be read again.
            read(data);

            final UByteRange range = new UByteRange(first, last);

            int invalid = -1;
            if (allowCr) {
                invalid = getInvalidIndex(data, range, new UByteRange(0x0D));
            } else {
                invalid = getInvalidIndex(data, range);
            }
            if (invalid != -1) {
                throw new ProtocolException(
                        "Invalid character (0x%02X) at position %d", data[invalid] & 0xFF, invalid);
            }
            // The right-trim undoes the space padding from writeAS, e.g. "AB   " gives "AB".
            // Content that ended in spaces does not come back unchanged.
            return StringUtils.rtrim(new String(data, StandardCharsets.ISO_8859_1));
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * Writes an ABECS alphanumeric (<em>a</em>) field.
     *
     * @param length  Length of the field, including spaces.
     * @param content Content of the string.
     * @return Current buffer instance.
     * @throws ProtocolException Invalid content found.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeA(int length, String content) throws ProtocolException, OverflowException {
        return writeA(length, content, false);
    }

    /**
     * Writes an ABECS alphanumeric (<em>a</em>) field.
     *
     * @param length  Length of the field, including spaces.
     * @param content Content of the string.
     * @param allowCr Whether \r characters are accepted besides the ABECS character set.
     * @return Current buffer instance.
     * @throws ProtocolException Invalid content found.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeA(int length, String content, boolean allowCr)
            throws ProtocolException, OverflowException {
        return writeAS(length, content, RANGE_A.min, RANGE_A.max, allowCr);
    }

    /**
     * Reads an ABECS alphanumeric (<em>a</em>) field.
     *
     * @param length Length of the field, including spaces.
     * @return Parsed string.
     * @throws ProtocolException  Invalid content found.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final String readA(int length) throws ProtocolException, UnderflowException {
        return readA(length, false);
    }

    /**
     * Reads an ABECS alphanumeric (<em>a</em>) field.
     *
     * @param length  Length of the field, including spaces.
     * @param allowCr Whether \r characters are accepted besides the ABECS character set.
     * @return Parsed string.
     * @throws ProtocolException  Invalid content found.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final String readA(int length, boolean allowCr)
            throws ProtocolException, UnderflowException {
        return readAS(length, RANGE_A.min, RANGE_A.max, allowCr);
    }

    /**
     * Writes an ABECS special (<em>s</em>) field.
     *
     * @param length  Length of the field, including spaces.
     * @param content Content of the string.
     * @return Current buffer instance.
     * @throws ProtocolException Invalid content found.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeS(int length, String content) throws ProtocolException, OverflowException {
        return writeS(length, content, false);
    }

    /**
     * Writes an ABECS special (<em>s</em>) field.
     *
     * @param length  Length of the field, including spaces.
     * @param content Content of the string.
     * @param allowCr Whether \r characters are accepted besides the ABECS character set.
     * @return Current buffer instance.
     * @throws ProtocolException Invalid content found.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeS(int length, String content, boolean allowCr)
            throws ProtocolException, OverflowException {
        return writeAS(length, content, RANGE_S.min, RANGE_S.max, allowCr);
    }

    /**
     * Reads an ABECS special (<em>s</em>) field.
     *
     * @param length Length of the field, including spaces.
     * @return Parsed string.
     * @throws ProtocolException  Invalid content found.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final String readS(int length) throws ProtocolException, UnderflowException {
        return readS(length, false);
    }

    /**
     * Reads an ABECS special (<em>s</em>) field.
     *
     * @param length  Length of the field, including spaces.
     * @param allowCr Whether \r characters are accepted besides the ABECS character set.
     * @return Parsed string.
     * @throws ProtocolException  Invalid content found.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final String readS(int length, boolean allowCr) throws ProtocolException, UnderflowException {
        return readAS(length, RANGE_S.min, RANGE_S.max, allowCr);
    }

    /**
     * Writes an ABECS numeric (<em>n</em>) field.
     *
     * @param length  Length of the field, including zero padding.
     * @param content Numeric value to be written.
     * @return Current buffer instance.
     * @throws ProtocolException Invalid content found.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public AbecsBuffer writeN(int length, String content) throws ProtocolException, OverflowException {
        // Numeric fields are right-aligned and padded on the left with '0', the reverse of A and
        // S. For example, length 4 and "42" gives "0042", and null or empty content gives "0000".
        final Buffer.State state = mark();
        try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");
            if (content == null) content = "";
            // Characters outside ASCII cannot encode as digits, so they fail the RANGE_N check
            // below.
            byte payload[] = content.getBytes(StandardCharsets.US_ASCII);
            if (payload.length > length) {
                throw new OverflowException(
                        "Number length (%d) is greater than field length (%d)", payload.length, length);
            }

            // Only digits pass, so signs, spaces and decimal points raise ProtocolException.
            int invalid = getInvalidIndex(payload, RANGE_N);
            if (invalid != -1) {
                throw new ProtocolException(
                        "Invalid character (0x%02X) at position %d", payload[invalid] & 0xFF, invalid);
            }

            int padLen = length - payload.length;
            // Zero padding is written before the payload.
            for (int ii = 0; ii < padLen; ii++) write((byte) '0');
            write(payload);
            return this;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * Writes an ABECS numeric (<em>n</em>) field.
     *
     * @param length Length of the field, including zero padding.
     * @param value  Numeric value to be written.
     * @return Current buffer instance.
     * @throws ProtocolException Invalid content found.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeN(int length, long value) throws OverflowException {
        // A negative value formats with a leading '-', which fails the digit check with
        // ProtocolException. ProtocolException must therefore be unchecked, since this method does
        // not declare it.
        return writeN(length, String.format("%d", value));
    }

    /**
     * Writes an ABECS numeric (<em>n</em>) field.
     *
     * @param length Length of the field, including zero padding.
     * @param value  Numeric value to be written.
     * @return Current buffer instance.
     * @throws ProtocolException Invalid content found.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeN(int length, BigInteger value) throws OverflowException {
        // A null value writes a field of only zeros.
        return writeN(length, (value == null) ? "" : value.toString());
    }

    /**
     * Reads an ABECS numeric (<em>n</em>) field.
     *
     * @param length Length of the field, including zero padding.
     * @return Parsed integer.
     * @throws ProtocolException  Invalid content found.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final BigInteger readN(int length) throws ProtocolException, UnderflowException {
        final String number = readN(length, true);
        // Leading zeros are suppressed, so an all-zero or zero-length field yields "" and is
        // mapped to 0 here.
        return number.isEmpty() ? BigInteger.valueOf(0) : new BigInteger(number);
    }

    /**
     * Reads an ABECS numeric (<em>n</em>) field.
     *
     * @param length      Length of the field, including zero padding.
     * @param suppressing Whether leading zeros should be suppressed
     * @return Parsed numeric string.
     * @throws ProtocolException  Invalid content found.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final String readN(int length, boolean suppressing) throws ProtocolException, UnderflowException {
        // Same consume-then-validate pattern as readAS, with rollback on unchecked exceptions.
        final Buffer.State state = mark();
        try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");
            int available = availableRead();
            if (available < length) {
                throw new UnderflowException(
                        "Buffer does not have enough data (requested: %d, available: %d)", length, available);
            }

            final byte data[] = new byte[length];
            read(data);

            int invalid = getInvalidIndex(data, RANGE_N);
            if (invalid != -1) {
                throw new ProtocolException(
                        "Invalid byte (0x%02X) at index %d", data[invalid] & 0xFF, invalid);
            }
            String payload;
            if (suppressing) {
                // Leading zeros are stripped, e.g. "0042" gives "42" and "0000" gives "".
                payload = StringUtils.ltrim(new String(data, StandardCharsets.US_ASCII), '0');
            } else {
                payload = new String(data, StandardCharsets.US_ASCII);
            }
            return payload;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * Writes an ABECS hexadecimal (<em>h</em>) field.
     *
     * @param length Length of the field, including zero padding.
     * @param data   Byte array with raw data.
     * @param offset Offset in the buffer to read the data.
     * @param count  Number of bytes to read.
     * @return Current buffer instance.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeH(int length, byte[] data, int offset, int count) throws OverflowException {
        // The bytes are turned into a hex string first. The field length therefore counts hex
        // characters, not bytes.
        return writeH(length, Hex.toHex(data == null ? EMPTY_RAW : data, offset, count, ""));
    }

    /**
     * Writes an ABECS hexadecimal (<em>h</em>) field.
     *
     * @param length Length of the field, including zero padding.
     * @param data   Byte array to be encoded.
     * @return Current buffer instance.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeH(int length, byte[] data) throws OverflowException {
        if (data == null) data = EMPTY_RAW;
        // A null array writes a field of only '0' characters.
        return writeH(length, data, 0, data.length);
    }

    /**
     * Writes an ABECS hexadecimal (<em>h</em>) field.
     *
     * @param length Length of the field, including zero padding.
     * @param hex    String with the hexadecimal data.
     * @return Current buffer instance.
     * @throws ProtocolException Invalid content found.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeH(int length, String hex) throws ProtocolException, OverflowException {
        final Buffer.State state = mark();
        // Null is replaced before the try, so an empty hex string produces a field of zeros.
        if (hex == null) hex = "";
        try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");
            // Field lengths must be even so that the field always decodes to whole bytes.
            if (length % 2 != 0) throw new IllegalArgumentException("Field length is not even");
            byte payload[] = hex.getBytes(StandardCharsets.US_ASCII);
            if (payload.length > length) {
                throw new OverflowException("Field length is not enough for given data");
            }

            int invalid = getInvalidIndex(payload, HEX_RANGES);
            if (invalid != -1) {
                throw new ProtocolException(
                        "Invalid character (0x%02X) at position %d", payload[invalid] & 0xFF, invalid);
            }

            // Left padding with '0' keeps the numeric value, e.g. length 6 and "abc" gives
            // "000ABC". An odd-length string is accepted as long as the field length is even.
            int padLen = length - payload.length;
            for (int ii = 0; ii < padLen; ii++) write((byte) '0');

            /* Normalise the content to uppercase. */
            for (int ii = 0; ii < payload.length; ii++) {
                // Subtracting 0x20 maps 'a'..'f' onto 'A'..'F'. Digits and uppercase letters are
                // left as they are.
                if (payload[ii] >= 'a' && payload[ii] <= 'f') payload[ii] -= 0x20;
            }

            write(payload);
            return this;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * Reads an ABECS hexadecimal (<em>h</em>) field.
     *
     * @param length      Length of the field, including zero padding.
     * @param suppressing Whether leading zeros should be suppressed, keeping an even number of digits.
     * @return String with the hexadecimal data.
     * @throws ProtocolException  Invalid content found.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final String readH(int length, boolean suppressing) throws ProtocolException, UnderflowException {
        final Buffer.State state = mark();
        try {
            if (length < 0) throw new IllegalArgumentException("Length is negative");
            if (length % 2 != 0) throw new IllegalArgumentException("Field length is not even");
            // readBytes throws UnderflowException when fewer than length bytes are available, and
            // nothing is consumed in that case.
            byte data[] = readBytes(length);
            int invalid = getInvalidIndex(data, HEX_RANGES);
            if (invalid != -1) {
                throw new ProtocolException(
                        "Invalid character (0x%02X) at position %d", data[invalid] & 0xFF, invalid);
            }
            String payload;
            if (suppressing) {
                payload = StringUtils.ltrim(
                        new String(data, StandardCharsets.US_ASCII), '0');
                // After stripping zeros, one '0' is added back on odd lengths, e.g. "000A1B" gives
                // "A1B", then "0A1B". An all-zero field yields "".
                if (payload.length() % 2 != 0) payload = "0" + payload;
            } else {
                payload = new String(data, StandardCharsets.US_ASCII);
            }
            return payload;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * Reads an ABECS hexadecimal (<em>h</em>) field.
     *
     * @param length Length of the field, including zero padding.
     * @return Decoded bytes.
     * @throws ProtocolException  Invalid content found.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final byte[] readH(int length) throws ProtocolException, UnderflowException {
        // Zeros are not suppressed here, so the result always holds length / 2 bytes.
        return Hex.fromHex(readH(length, false));
    }

    /**
     * Writes an ABECS big-endian binary (<em>x</em>) field.
     *
     * @param length Length of the field.
     * @param value  Big-endian value to be written.
     * @return Current buffer instance.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeX(int length, long value) throws OverflowException {
        // Goes through BigInteger so both overloads share one encoding path.
        return writeX(length, new BigInteger(Long.toString(value)));
    }

    /**
     * Writes an ABECS big-endian binary (<em>x</em>) field.
     *
     * @param length Length of the field.
     * @param value  Big-endian value to be written.
     * @return Current buffer instance.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeX(int length, BigInteger value) throws OverflowException {
        final Buffer.State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            byte payload[];
            try {
                // The width handed over is length * 8 bits. Any RuntimeException from the
                // conversion is reported as OverflowException. A null value writes length zero
                // bytes.
                payload = value == null ? EMPTY_RAW : Utils.toUnsignedByteArray(value, length * 8);
            } catch (RuntimeException ex) {
                throw new OverflowException(ex, "Field length is not enough for given data");
            }
            // Pad the left side of the value with zeroes.
            for (int ii = 0; ii < length - payload.length; ii++) write((byte) 0x00);
            // Big-endian: the zero bytes go first and the value's bytes follow.
            write(payload);
            return this;
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * Reads an ABECS big-endian binary (<em>x</em>) field.
     *
     * @param length Length of the field.
     * @return Unsigned integer with the parsed value.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final BigInteger readX(int length) throws UnderflowException {
        final Buffer.State state = mark();
        try {
            if (length < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            // new BigInteger reads the bytes as signed two's complement (0xFF alone is -1), so the
            // result goes through Utils.toUnsigned at the field width. A zero length makes the
            // BigInteger constructor throw NumberFormatException.
            return Utils.toUnsigned(new BigInteger(readBytes(length)), length * 8);
        } catch (RuntimeException ex) {
            reset(state);
            throw ex;
        }
    }

    /**
     * Writes an ABECS binary (<em>b</em>) field.
     *
     * @param data Hexadecimal string with the binary data.
     * @return Current buffer instance.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeB(String data) throws OverflowException {
        // The hex text is decoded first, and the resulting raw bytes are written with no padding
        // or length prefix.
        return writeB(Hex.fromHex(data == null ? "" : data));
    }

    /**
     * Writes an ABECS binary (<em>b</em>) field.
     *
     * @param data Byte array with raw data.
     * @return Current buffer instance.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeB(byte[] data) throws OverflowException {
        if (data == null) data = EMPTY_RAW;
        return writeB(data, 0, data.length);
    }

    /**
     * Writes an ABECS binary (<em>b</em>) field without encoding it into hexadecimal.
     *
     * @param data   Byte array with raw data.
     * @param offset Offset of the data in {@code data}.
     * @param count  Number of bytes to write from {@code data}.
     * @return Current buffer instance.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeB(byte[] data, int offset, int count) throws OverflowException {
        write(data == null ? EMPTY_RAW : data, offset, count);
        return this;
    }

    /**
     * Reads raw data from the stream.
     *
     * @param length Field length.
     * @return Parsed byte array.
     * @throws UnderflowException Not enough room when reading data.
     */
    public final byte[] readB(int length) throws UnderflowException {
        // Raw read with no validation. The caller must know the length from elsewhere in the
        // message.
        return readBytes(length);
    }

    /**
     * Writes a parameter into the buffer.
     *
     * @param param Parameter.
     * @return Current buffer instance.
     * @throws OverflowException Insufficient room when writing the data.
     */
    public final AbecsBuffer writeParameter(Parameter param) throws OverflowException {
        // A null parameter writes nothing.
        if (param != null) param.writeInto(this);
        return this;
    }

    /**
     * Reads a single parameter from the buffer.
     *
     * @param <P> Type of the parameter.
     * @return Parameter.
     * @throws UnderflowException Not enough data in the stream.
     */
    public final <P extends Parameter> P readParameter() throws UnderflowException {
        // P is inferred at the call site. A parameter of another type fails with
        // ClassCastException where the result is assigned.
        return Parameter.readParameter(this);
    }
}
