/*
 * Type A version string of 0 to MAX_LEN characters; the string constructor passes -1 as the field
 * length, then calls checkValueLength with those bounds.
 */
package br.com.alvonia.gpinpad;

public final class PP_MCTLSVER extends Parameter.StringParameter {

    public static final int ID = 0x8012;

    static final int MAX_LEN = 20;

    static final Parameter.Factory FACTORY = PP_MCTLSVER::new;

    PP_MCTLSVER(String version) {
        super(PP_MCTLSVER.ID, StringType.A, -1, version);
        checkValueLength(version, 0, MAX_LEN);
    }

    PP_MCTLSVER(Parameter p) {
        super(p, PP_MCTLSVER.ID, StringType.A, 0, MAX_LEN);
    }

}
