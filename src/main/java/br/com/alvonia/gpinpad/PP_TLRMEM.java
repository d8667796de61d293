/*
 * Parameter 0x8062 carrying an unsigned 32-bit count in a 4-byte X field, held as a long and
 * returned by getFreeMemory.
 */
package br.com.alvonia.gpinpad;

public final class PP_TLRMEM extends Parameter {
	static final Parameter.Factory FACTORY = PP_TLRMEM::new;
	public static final int ID = 0x8062;
    /**
     * 0xffffffff (4294967295) is the largest 4-byte unsigned value, so an int could not hold it.
     */
    private static final long MAX_VALUE = 0xffffffffL;
    private final long available;

    PP_TLRMEM(final long available) {
        super(ID, 4);

        // Both bounds are checked before writeX, so negative or too-large values throw with the
        // buffer untouched.
        if (available < 0) {
            throw new ProtocolException("Invalid value: %d", available);
        }
        if (available > MAX_VALUE) {
            throw new ProtocolException("Maximum value exceeded (max: %d, passed: %d)", MAX_VALUE, available);
        }

        getParamData().writeX(4, available);
        this.available = available;
    }

    PP_TLRMEM(final Parameter inputParameter) {
        super(ID, inputParameter);

        // Any length but 4 throws before reading, so readX never sees a short or long field.
        if (inputParameter.getParamData().availableRead() != 4) {
            throw new ProtocolException("Invalid data length (expected: %d, passed: %d)", 4, getParamData().availableRead());
        }

        // Rewound in finally so the raw data stays readable after parsing.
        final Buffer.State saved = getParamData().mark();

        try {
            this.available = getParamData().readX(4).longValue();
        } finally {
            getParamData().reset(saved);
        }
    }

    public long getFreeMemory() {
        return available;
    }

    @Override
    public String toString() {
        return Long.toString(available);
    }
}
