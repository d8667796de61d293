/*
 * Text parameter 0x8016 of type A, at most 20 characters; the string constructor passes -1 to
 * super and checks length separately.
 */
package br.com.alvonia.gpinpad;

public final class PP_PUREVER extends Parameter.StringParameter {
    static final int MAX_LEN = 20;
    public static final int ID = 0x8016;
    static final Parameter.Factory FACTORY = PP_PUREVER::new;

    PP_PUREVER (final String verNo) {
        super (ID, StringType.A, -1, verNo);
        checkValueLength(verNo, 0, MAX_LEN);
    }
        
    PP_PUREVER (final Parameter inputParameter) {
        super (inputParameter, ID, StringType.A, 0, MAX_LEN);
    }
}
