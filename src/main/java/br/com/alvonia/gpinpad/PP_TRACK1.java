/*
 * Raw-data parameter 0x8044 of up to 88 bytes (0 allowed), built from bytes or from a generic
 * parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_TRACK1 extends Parameter.RawDataParameter {
	
    public static final int ID = 0x8044;
    private static final int MAX_LENGTH = 88;
    static final Parameter.Factory FACTORY = PP_TRACK1::new;
    
    PP_TRACK1 (final byte[] value) {
        // construct from raw bytes
        super (ID, value, 0, MAX_LENGTH);
    }
    
    PP_TRACK1 (final Parameter inputParameter) {
        super (ID, inputParameter, 0, MAX_LENGTH);
    }

}
