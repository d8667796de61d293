/*
 * Raw parameter of up to MAX_SIZE (50) bytes whose length must be a multiple of 5, allowing at
 * most ten 5-byte entries.
 */
package br.com.alvonia.gpinpad;

public final class PP_ISRESULTS extends Parameter.RawDataParameter {

    public static final int ID = 0x8059;
    static final int MAX_SIZE = 50;
    static final Parameter.Factory FACTORY = PP_ISRESULTS::new;

    PP_ISRESULTS(String hex) {
        this(Utils.Hex.fromHex(hex));
    }

    PP_ISRESULTS(byte[] data) {
        super(PP_ISRESULTS.ID, data, 0, PP_ISRESULTS.MAX_SIZE);
        // Checked after super; 15 bytes pass, 12 bytes throw IllegalArgumentException, and an
        // empty array passes because 0 % 5 is 0.
        if (data.length % 5 != 0)
            throw new IllegalArgumentException(String.format(
                    "Invalid data size: %d (not multiple of 5)", data.length));
    }

    PP_ISRESULTS(Parameter p) {
        super(PP_ISRESULTS.ID, p, 0, PP_ISRESULTS.MAX_SIZE);
        AbecsBuffer b = this.getParamData();
        int size = b.availableRead();
        // Received data follows the same rule, but a violation is reported as ProtocolException.
        if (size % 5 != 0)
            throw new ProtocolException("Invalid data length: %d (not multiple of 5)", size);
    }

}
