package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Models the GEN/04/03 command.
 */
public final class GEN0403 extends Command {

    static final String ID = "GEN";

    /**
     * Enumerates PIN block format for {@link GEN0403}.
     */
    public enum PinBlkFmt {

        /**
         * Represents the ISO-0 format.
         */
        ISO_0('0'),

        /**
         * Represents the ISO-2 format.
         */
        ISO_2('2'),

        /**
         * Represents the ASCII format.
         */
        ASCII('A');

        /**
         * Filled from values() in the static block below; enum constants already exist when that
         * block runs.
         */
        private static final Map<Character, PinBlkFmt> MAP = new HashMap<>();

        static {
            for (PinBlkFmt e : values()) {
                MAP.put(e.code, e);
            }
        }

        /**
         * Gets a {@code PinBlkFmt} instance which corresponds to the specified {@code code}.
         *
         * @param code The PIN block format code.
         *
         * @return A {@code PinBlkFmt} instance which corresponds to the specified {@code code} or {@code null} if there
         * is no instance corresponding to it.
         */
        public static PinBlkFmt getInstance(char code) {
            // The lookup is case-sensitive: 'a' returns null, and only 'A' maps to ASCII.
            return MAP.get(code);
        }

        private final char code;

        PinBlkFmt(char code) {
            this.code = code;
        }

        /**
         * Gets the PIN block format code.
         *
         * @return The PIN block format code.
         */
        public char getCode() {
            return code;
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * The builder reads the final fields that are assigned only at the end of the constructor, so
     * it must not produce CLRDATA before construction completes.
     */
    private final Builder builder = new Builder() {

        @Override
        protected AbecsBuffer buildCLRDATA() {
            // The capacity is the sum of the field widths written below: 3+3+2+3+2+1+8+1+2+2+32 =
            // 59.
            final AbecsBuffer clrdata = new AbecsBuffer(59);
            clrdata.writeA(3, ID);
            // 53 counts the bytes after this field, i.e. 59 minus the 3-char ID and this 3-digit
            // field.
            clrdata.writeN(3, 53);
            clrdata.writeN(2, 4);
            // 48 counts the bytes after this field: 2+1+8+1+2+2+32. Changing any later width means
            // updating 59, 53 and 48 together.
            clrdata.writeN(3, 48);
            clrdata.writeA(2, "03");
            clrdata.writeN(1, slot);
            clrdata.writeH(8, apdu);
            clrdata.writeA(1, Character.toString(formatCode));
            clrdata.writeN(2, min);
            clrdata.writeN(2, max);
            clrdata.writeS(32, pinMsg);
            return clrdata;
        }
    };

    private final int slot;
    private final String apdu;
    private final char formatCode;
    private final int min;
    private final int max;
    private final String pinMsg;

    /**
     * Creates a new {@code GEN0403} instance.
     *
     * @param slot    This parameter informs the slot (0 to 8).
     * @param apdu    This parameter informs the APDU command that will be sent to the ICC. It must contain 8 hexa
     *                characters.
     * @param format  This parameter informs the PIN block format.
     * @param min     This parameter informs the minimum number of PIN digits.
     * @param max     This parameter informs the maximum number of PIN digits.
     * @param pinMsg  This parameter informs the PIN display message. It must not be null or empty.
     *
     * @throws IllegalArgumentException if some argument has invalid value.
     */
    @Deprecated
    public GEN0403(int slot, String apdu, PinBlkFmt format, int min, int max, String pinMsg) {
        // A null format throws NullPointerException here, before any validation or property
        // wrapping.
        this(slot, apdu, format.code, min, max, pinMsg);
    }

    /**
     * Creates a new {@code GEN0403} instance.
     *
     * @param slot       This parameter informs the slot (0 to 8).
     * @param apdu       This parameter informs the APDU command that will be sent to the ICC. It must contain 8 hexa
     *                   characters.
     * @param formatCode This parameter informs the PIN block format code.
     * @param min        This parameter informs the minimum number of PIN digits.
     * @param max        This parameter informs the maximum number of PIN digits.
     * @param pinMsg     This parameter informs the PIN display message. It must not be null or empty.
     *
     * @throws IllegalArgumentException if some argument has invalid value.
     */
    @Deprecated
    public GEN0403(int slot, String apdu, char formatCode, int min, int max, String pinMsg) {
        super(ID, true);
        // Holds the name of the field being checked so the catch below can prefix its message. It
        // must be updated before each field's checks begin.
        String property = "G0403_SLOT";
        try {
            if (slot < 0 || slot > 8) {
                String m = String.format("Invalid value: %d (min: 0, max: 8)", slot);
                throw new IllegalArgumentException(m);
            }
            property = "G0403_APDU";
            if (apdu == null) {
                throw new IllegalArgumentException("Value cannot be null");
            }
            if (apdu.length() != 8) {
                String m = String.format("Invalid length: %d (expected: 8)", apdu.length());
                throw new IllegalArgumentException(m);
            }
            Builder.validateH(8, apdu);
            property = "G0403_FORMAT";
            // Any hex character passes, so codes with no PinBlkFmt entry, such as '1', are still
            // accepted. A character outside US-ASCII encodes to '?', so the error reports 0x3f
            // rather than the original char.
            byte[] b = Character.toString(formatCode).getBytes(StandardCharsets.US_ASCII);
            if (Utils.getInvalidIndex(b, AbecsBuffer.HEX_RANGES) != -1) {
                String m = String.format("Invalid char (0x%02x)", b[0]);
                throw new IllegalArgumentException(m);
            }
            // Max is checked before min, so a min > max failure is reported under G0403_MIN.
            property = "G0403_MAX";
            Builder.validateN(2, max);
            property = "G0403_MIN";
            Builder.validateN(2, min);
            if (min > max) {
                throw new IllegalArgumentException("Minimum value is greater then maximum one");
            }
            property = "G0403_PINMSG";
            if (pinMsg == null) {
                throw new IllegalArgumentException("Value cannot be null");
            }
            // A message made only of whitespace is rejected, but the untrimmed original is what
            // gets stored and sent.
            if (pinMsg.trim().isEmpty()) {
                throw new IllegalArgumentException("Value cannot be empty");
            }
            Builder.validateS(32, pinMsg);
        }
        catch (IllegalArgumentException iae) {
            // The first letter is lowercased so the wrapped text reads as one sentence. For
            // example, slot 9 gives "Invalid property: G0403_SLOT (invalid value: 9 (min: 0, max:
            // 8))".
            String reason = iae.getMessage();
            throw new IllegalArgumentException(String.format(
                    "Invalid property: %s (%s)",
                    property,
                    Character.toLowerCase(reason.charAt(0)) + reason.substring(1)
            ));
        }
        this.slot = slot;
        // Stored uppercase so getAPDU returns [0-9A-F] whatever case the caller used.
        this.apdu = apdu.toUpperCase(Locale.ROOT);
        this.formatCode = formatCode;
        this.min = min;
        this.max = max;
        this.pinMsg = pinMsg;
    }

    /**
     * Gets the slot.
     *
     * @return The slot (an integer ranging from 0 to 8).
     *
     * @see #GEN0403(int, String, char, int, int, String)
     */
    public int getSlot() {
        return slot;
    }

    /**
     * Gets the APDU.
     *
     * @return The APDU (a string with hexa characters [0-9A-F]).
     *
     * @see #GEN0403(int, String, char, int, int, String)
     */
    public String getAPDU() {
        return apdu;
    }

    /**
     * Gets the format code.
     *
     * @return The format code.
     *
     * @see #GEN0403(int, String, char, int, int, String)
     */
    public char getFormatCode() {
        return formatCode;
    }

    /**
     * Gets the format.
     *
     * @return The format or {@code null} if the format code is unknown.
     *
     * @see #GEN0403(int, String, PinBlkFmt, int, int, String)
     */
    public PinBlkFmt getFormat() {
        // Returns null for a hex code the constructor accepted but PinBlkFmt does not list.
        return PinBlkFmt.getInstance(formatCode);
    }

    /**
     * Gets the minimum value.
     *
     * @return The minimum value.
     *
     * @see #GEN0403(int, String, char, int, int, String)
     */
    public int getMin() {
        return min;
    }

    /**
     * Gets the maximum value.
     *
     * @return The maximum value.
     *
     * @see #GEN0403(int, String, char, int, int, String)
     */
    public int getMax() {
        return max;
    }

    /**
     * Gets the PIN display message.
     *
     * @return The PIN display message.
     *
     * @see #GEN0403(int, String, char, int, int, String)
     */
    public String getPinMsg() {
        return pinMsg;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return builder.getCLRDATA();
    }

    /**
     * Sends the command and gets the PINpad's response.
     * <p>
     * Method blocks until the response is received.
     *
     * @param connection A connection between the AP and the PINpad.
     *
     * @return A instance of {@link Response}.
     *
     * @throws IOException if some I/O error occurs.
     */
    @Override
    public Response send(Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    @Override
    public Response readResponse(Connection connection) throws IOException {
        // A null payload from the base reader is passed through as null instead of being wrapped.
        br.com.alvonia.gpinpad.Response payload = super.readResponse(connection);
        return payload == null ? null : new Response(payload);
    }

    @Override
    public String toString() {
        // Only known codes get a name suffix. '0' prints "0 (ISO_0)", while 'B' prints just "B".
        PinBlkFmt blkfmt = PinBlkFmt.getInstance(formatCode);
        return String.format(
                "[GEN/04/03] { G0403_SLOT: %d, G0403_APDU: %s, G0403_FORMAT: %c%s, G0403_MIN: %d, G0403_MAX: %d, "
                        + "G0403_PINMSG: \"%s\" }",
                slot,
                apdu,
                formatCode,
                blkfmt == null ? "" : String.format(" (%s)", blkfmt.name()),
                min,
                max,
                pinMsg
        );
    }

    /**
     * This class models the response from {@link GEN0403}.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response {

        private final String notification;
        private final int slot;
        private final String sw;

        private Response(br.com.alvonia.gpinpad.Response payload) {
            super(payload);
            // Slot and SW are parsed only for an OK "GEN" reply. Any other reply leaves slot at -1
            // and sw null.
            if (getId().equals(GEN0403.ID) && getStatus() == Status.OK) {
                notification = null;
                AbecsBuffer p = getPayloadData();
                // The reset in finally restores the payload's read position even if a read throws.
                Buffer.State mark = p.mark();
                try {
                    // skip the two length fields preceding the response data
                    p.readN(3);
                    p.readN(3);

                    slot = p.readN(1).intValue();
                    // Four hex characters, i.e. the 2-byte status word.
                    sw = p.readH(4, false);
                }
                finally {
                    p.reset(mark);
                }
            }
            else {
                slot = -1;
                sw = null;
                if (getId().equals("NTM")) {
                    // Relies on an "NTM" payload being a Notification instance; any other type
                    // throws ClassCastException.
                    notification = ((Notification) payload).getMessage();
                }
                else {
                    notification = null;
                }
            }
        }

        /**
         * Gets the notification which had been received instead of the response message.
         *
         * @return The notification.
         *
         * @see Notification#getMessage()
         * @see #getStatus()
         */
        public String getNotification() {
            return notification;
        }

        /**
         * Gets the slot.
         *
         * @return The slot or -1 if the payload ID differs from "GEN" or the status code isn't 0.
         *
         * @see #getStatus()
         */
        public int getSlot() {
            return slot;
        }

        /**
         * Gets the 2-byte status word.
         *
         * @return The status word (four hexa characters) or {@code null} if the payload ID differs from "GEN" or the
         * status code isn't 0.
         *
         * @see #getStatus()
         */
        public String getSW() {
            return sw;
        }

        @Override
        public GEN0403 getCommand() {
            return (GEN0403) super.getCommand();
        }

        @Override
        public String toString() {
            if (getId().equals("NTM")) {
                return new Notification(this).toString();
            }
            String cmdtoset = String.format(
                    "[%s] RSP_STAT: %s",
                    getId().equals("ERR") ? "ERR" : "GEN/04/03",
                    getStatus() != null ? "ST_" + getStatus().name() : getStatusCode()
            );
            // Slot and SW are appended only for an OK status, the same case in which the
            // constructor parsed them.
            return getStatus() != Status.OK ? cmdtoset : String.format(
                    "%s { G0403_SLOT: %d, G0403_SW: %s }",
                    cmdtoset,
                    slot,
                    sw
            );
        }
    }
}
