/*
 * Text parameter 0x8001 of type A, at most 32 characters; the string constructor passes -1 to
 * super and checks the length afterwards.
 */
package br.com.alvonia.gpinpad;

public final class PP_SERNUM extends Parameter.StringParameter {
    static final int MAX_LEN = 32;
    public static final int ID = 0x8001;
    static final Parameter.Factory FACTORY = PP_SERNUM::new;
    
    PP_SERNUM (final String serialNumber) {
        super (ID, StringType.A, -1, serialNumber);
        checkValueLength(serialNumber, 0, MAX_LEN);
    }
    
    PP_SERNUM (final Parameter inputParameter) {
        super (inputParameter, ID, StringType.A, 0, MAX_LEN);
    }
    
}
