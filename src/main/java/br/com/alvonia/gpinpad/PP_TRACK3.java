/*
 * Raw-data parameter 0x8046 of up to 60 bytes (0 allowed), built from bytes or from a generic
 * parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_TRACK3 extends Parameter.RawDataParameter {
    public static final int ID = 0x8046;
    private static final int MAX_LENGTH = 60;
    static final Parameter.Factory FACTORY = PP_TRACK3::new;
    
    PP_TRACK3 (final byte[] value) {
        // construct from raw bytes
        super (ID, value, 0, MAX_LENGTH);
    }
    
    PP_TRACK3 (final Parameter inputParameter) {
        super (ID, inputParameter, 0, MAX_LENGTH);
    }

}
