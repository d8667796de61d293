/*
 * KSN parameter 0x8047, built from raw bytes or from a generic parameter through KsnParameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_TRK1KSN extends Parameter.KsnParameter {
    public static final int ID = 0x8047;
    static final Parameter.Factory FACTORY = PP_TRK1KSN::new;

    PP_TRK1KSN(final byte[] data) {
        super(ID, data);
    }

    PP_TRK1KSN(final Parameter inputParameter) {
        super(ID, inputParameter);
    }

}
