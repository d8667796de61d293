/*
 * Type A version string of 0 to MAX_LEN characters; the string constructor passes -1 as the field
 * length, then calls checkValueLength with those bounds.
 */
package br.com.alvonia.gpinpad;

public final class PP_KRNLVER extends Parameter.StringParameter {

    public static final int ID = 0x8010;

    static final int MAX_LEN = 20;

    static final Factory FACTORY = PP_KRNLVER::new;

    PP_KRNLVER(String version) {
        super(PP_KRNLVER.ID, StringType.A, -1, version);
        checkValueLength(version, 0, MAX_LEN);
    }

    PP_KRNLVER(Parameter p) {
        super(p, PP_KRNLVER.ID, StringType.A, 0, MAX_LEN);
    }

}
