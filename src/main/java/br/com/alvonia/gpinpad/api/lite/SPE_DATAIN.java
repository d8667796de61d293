package br.com.alvonia.gpinpad.api.lite;

/**
 * Parameter class for raw input data.
 *
 * <p>
 * Holds up to {@value #MAX_LEN} bytes of raw data.
 *
 */
public final class SPE_DATAIN extends Parameter.RawDataParameter {

    /**
     * Parameter ID.
     *
     * {@value}.
     */
    public static final int ID = 0x0F;

    /**
     * Maximum data length.
     *
     * {@value}.
     */
    private static final int MAX_LEN = 995;

    static final Parameter.Factory FACTORY = new Parameter.Factory() {
        @Override
        public Parameter getInstance(Parameter other) {
            return new SPE_DATAIN(other);
        }
    };

    /**
     * Copy constructor.
     *
     * @param other Parameter instance
     * @throws ProtocolException if parsing fails
     */
    SPE_DATAIN(Parameter other) {
        // Received data may be empty (minimum 0) and may hold at most 995 bytes.
        super(ID, other, 0, MAX_LEN);
    }

    /**
     * Constructor.
     *
     * @param buffer Raw data
     * @param offset Starting offset for data
     * @param maxLen Data length
     */
    public SPE_DATAIN(byte[] buffer, int offset, int maxLen) {
        super(ID, buffer, offset, maxLen, 0, MAX_LEN);
    }

    /**
     * Constructor.
     *
     * @param buffer Raw data
     */
    public SPE_DATAIN(byte[] buffer) {
        // A null buffer is passed on with length -1 instead of failing here with a
        // NullPointerException, so validation is left to the parent constructor.
        this(buffer, 0, buffer == null ? -1 : buffer.length);
    }
}
