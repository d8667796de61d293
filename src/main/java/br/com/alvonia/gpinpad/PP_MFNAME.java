/*
 * Eight-character type A name; both constructors run SPE_MFNAME.checkFilename on the resulting
 * string, so the same check applies to values built locally and values received.
 */
package br.com.alvonia.gpinpad;

public final class PP_MFNAME extends Parameter.StringParameter {

    static final int FIELD_LEN = 8;
    public static final int ID = 0x805e;

    static final Parameter.Factory FACTORY = PP_MFNAME::new;

    PP_MFNAME(String s) {
        super(PP_MFNAME.ID, StringType.A, FIELD_LEN, s);
        SPE_MFNAME.checkFilename(this.toString(), true);
    }

    PP_MFNAME(Parameter p) {
        super(p, PP_MFNAME.ID, StringType.A, FIELD_LEN, FIELD_LEN);
        SPE_MFNAME.checkFilename(this.toString(), true);
    }

}
