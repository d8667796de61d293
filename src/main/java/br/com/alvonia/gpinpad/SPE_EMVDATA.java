package br.com.alvonia.gpinpad;

/**
 * <p>EMV data.</p>
 * <p>Length: 0 to {@value SPE_EMVDATA#MAX_SIZE} bytes</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_EMVDATA extends Parameter.RawDataParameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0005;
    static final int MAX_SIZE = 512;

    static final Factory FACTORY = SPE_EMVDATA::new;

    SPE_EMVDATA(final Parameter param) {
        super(ID, param, 0, MAX_SIZE);
    }

    /**
     * @param hexData not null.
     */
    public SPE_EMVDATA(final String hexData) {
        // The hex string is turned into bytes first, so MAX_SIZE applies to the decoded bytes, not
        // to the number of hex characters.
        this(Utils.Hex.fromHex(hexData));
    }

    /**
     * @param data not null.
     */
    public SPE_EMVDATA(final byte[] data) {
        super(ID, data, 0, MAX_SIZE);
    }
}
