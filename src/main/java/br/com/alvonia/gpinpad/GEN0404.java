package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Locale;

/**
 * Models the GEN/04/04 command.
 */
public final class GEN0404 extends Command {
    static final String ID = "GEN";
    private final Builder builder = new Builder() {

        @Override
        protected AbecsBuffer buildCLRDATA() {
            // A null tag list is sent as zero tags.
            String tempTags = tags == null ? "" : tags;
            // 16 is the fixed part, 3+3+2+3+2+3, and the tag hex adds its own length.
            final AbecsBuffer clrdata = new AbecsBuffer(16 + tempTags.length());
            clrdata.writeA(3, ID);
            // Bytes after this field: 2+3+2+3 = 10, plus the tag hex. For example, "9F02" gives
            // 14.
            clrdata.writeN(3, 10 + tempTags.length());
            clrdata.writeN(2, 4);
            // Bytes after this field: 2+3 = 5, plus the tag hex.
            clrdata.writeN(3, 5 + tempTags.length());
            clrdata.writeA(2, "04");
            // Counts bytes, not characters: "9F029F03" (8 hex chars) is written as 004.
            clrdata.writeN(3, tempTags.length() / 2);
            clrdata.writeH(tempTags.length(), tempTags);
            return clrdata;
        }
    };

    private final String tags;

    /**
     * Creates a new {@code GEN0404} instance.
     *
     * @param tags This parameter informs the tags (hexa characters).
     *
     * @throws IllegalArgumentException if some argument has invalid value.
     */
    @Deprecated
    public GEN0404(String tags) {
        super(ID, false);
        try {
            Builder.validateH(256, tags);
        }
        catch (IllegalArgumentException iae) {
            throw new IllegalArgumentException(String.format("G0404_TAGS: %s", iae.getMessage()));
        }
        // Null stays null. Otherwise the tags are stored uppercase so getTags returns [0-9A-F].
        this.tags = tags == null ? null : tags.toUpperCase(Locale.ROOT);
    }

    /**
     * Gets the tags.
     *
     * @return The tags (a string with hexa characters [0-9A-F]).
     *
     * @see #GEN0404(String)
     */
    public String getTags() {
        return tags;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return builder.getCLRDATA();
    }

    @Override
    protected Response readResponse(Connection connection) throws IOException {
        return new Response(super.readResponse(connection));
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
    public String toString() {
        // Null and empty tags print differently, as (null) and "".
        return String.format("[GEN/04/04] { G0404_TAGS: %s }", tags == null ? "(null)" : tags.isEmpty() ? "\"\"" : tags);
    }

    /**
     * This class models the response from {@link GEN0404}.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response {
        private final String emvDat;

        private Response(br.com.alvonia.gpinpad.Response payload) {
            super(payload);
            if (getId().equals(GEN0404.ID) && getStatus() == Status.OK) {
                AbecsBuffer p = getPayloadData();
                Buffer.State mark = p.mark();
                try {
                    // skip the two length fields preceding the response data
                    p.readN(3);
                    p.readN(3);
                    // The 3-digit count is in bytes and is doubled to get hex characters. For
                    // example, 005 reads 10 characters.
                    emvDat = p.readH(p.readN(3).intValue() * 2, false);
                }
                finally {
                    p.reset(mark);
                }
            }
            else {
                emvDat = null;
            }
        }

        /**
         * Gets the EMV data.
         *
         * @return The EMV data or {@code null} if the payload ID differs from "GEN" or the status code isn't 0.
         *
         * @see #getStatus()
         */
        public String getEmvDat() {
            return emvDat;
        }

        @Override
        public GEN0404 getCommand() {
            return (GEN0404) super.getCommand();
        }

        @Override
        public String toString() {
            String cmdtoset = String.format(
                    "[%s] RSP_STAT: %s",
                    getId().equals("ERR") ? "ERR" : "GEN/04/04",
                    getStatus() != null ? "ST_" + getStatus().name() : getStatusCode()
            );
            return getStatus() != Status.OK ? cmdtoset : String.format(
                    "%s { G0404_EMVDAT: %s }",
                    cmdtoset,
                    emvDat == null ? "(null)" : emvDat.isEmpty() ? "\"\"" : emvDat
            );
        }
    }
}
