/*
 * Raw-data parameter 0x8045 of up to 28 bytes (0 allowed), built from bytes or from a generic
 * parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_TRACK2 extends Parameter.RawDataParameter {
    public static final int ID = 0x8045;
    private static final int MAX_LENGTH = 28;
    static final Parameter.Factory FACTORY = PP_TRACK2::new;
    
    PP_TRACK2 (final byte[] value) {
        // construct from raw bytes
        super (ID, value, 0, MAX_LENGTH);
    }
    
    PP_TRACK2 (final Parameter inputParameter) {
        super (ID, inputParameter, 0, MAX_LENGTH);
    }

}
