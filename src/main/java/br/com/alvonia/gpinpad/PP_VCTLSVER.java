/*
 * Text parameter 0x8013 of type A, at most 20 characters; the string constructor passes -1 to
 * super and checks length afterwards.
 */
package br.com.alvonia.gpinpad;

public final class PP_VCTLSVER extends Parameter.StringParameter {
    static final int MAX_LEN = 20;
    public static final int ID = 0x8013;
    static final Parameter.Factory FACTORY = PP_VCTLSVER::new;

    PP_VCTLSVER (final String version) {
        super (ID, StringType.A, -1, version);
        checkValueLength(version, 0, MAX_LEN);
    }
    
    PP_VCTLSVER (final Parameter inputParameter) {
        super (inputParameter, ID, StringType.A, 0, MAX_LEN);
    }

}
