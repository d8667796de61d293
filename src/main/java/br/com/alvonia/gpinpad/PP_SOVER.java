/*
 * Text parameter 0x8006 of type A, at most 20 characters, built from a string or converted from a
 * generic parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_SOVER extends Parameter.StringParameter {
    static final int MAX_LEN = 20;
    public static final int ID = 0x8006;
    static final Parameter.Factory FACTORY = PP_SOVER::new;

    PP_SOVER (final String version) {
        super (ID, StringType.A, -1, version);
        checkValueLength(version, 0, MAX_LEN);
    }
        
    PP_SOVER (final Parameter inputParameter) {
        super (inputParameter, ID, StringType.A, 0, MAX_LEN);
    }
}
