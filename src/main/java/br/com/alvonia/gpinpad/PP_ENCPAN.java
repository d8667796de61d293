/*
 * Raw byte parameter holding between 0 and MAX_LENGTH (16) bytes, built from a byte array or from
 * a received Parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_ENCPAN extends Parameter.RawDataParameter {

    public static final int ID = 0x804A;

    private static final int MAX_LENGTH = 16;

    static final Parameter.Factory FACTORY = PP_ENCPAN::new;

    PP_ENCPAN(byte[] data) {
        super(PP_ENCPAN.ID, data, 0, PP_ENCPAN.MAX_LENGTH);
    }

    PP_ENCPAN(Parameter p) {
        super(PP_ENCPAN.ID, p, 0, PP_ENCPAN.MAX_LENGTH);
    }

}
