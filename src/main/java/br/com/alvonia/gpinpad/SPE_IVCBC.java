package br.com.alvonia.gpinpad;

/**
 * <p>CBC initialization vector.</p>
 * <p>Length: 8 bytes</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_IVCBC extends Parameter.RawDataParameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x001D;

    static final int SIZE = 8;

    static final Factory FACTORY = SPE_IVCBC::new;

    SPE_IVCBC(final Parameter param) {
        super(ID, param, SIZE, SIZE);
    }

    /**
     * @param data maybe null.
     */
    public SPE_IVCBC(final byte[] data) {
        // A null array becomes eight zero bytes. A non-null array of any other length is left to
        // the SIZE-to-SIZE bounds.
        super(ID,  data == null ? new byte[SIZE] : data, SIZE, SIZE);
    }

    /**
     * Creates an instance filled with zeros.
     */
    public SPE_IVCBC() {
        this((byte[]) null);
    }
}
