/*
 * Text parameter 0x8007 of type A with fixed width 4, passed as the field length rather than
 * checked separately.
 */
package br.com.alvonia.gpinpad;

public final class PP_SPECVER extends Parameter.StringParameter {
    static final int FIELD_LEN = 4;
    public static final int ID = 0x8007;
    static final Parameter.Factory FACTORY = PP_SPECVER::new;

    PP_SPECVER (final String version) {
        super (ID, StringType.A, FIELD_LEN, version);
    }
    
    PP_SPECVER (final Parameter inputParameter) {
        super (inputParameter, ID, StringType.A, FIELD_LEN, FIELD_LEN);
    }
}
