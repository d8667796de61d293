/*
 * Type A string parameter with a 16-character field; the string constructor passes only the field
 * length, while the parsing constructor passes 16 as both bounds.
 */
package br.com.alvonia.gpinpad;

public final class PP_GENVERS extends Parameter.StringParameter {

    static final int FIELD_LEN = 16;
    public static final int ID = 0x800a;

    static final Factory FACTORY = PP_GENVERS::new;

    PP_GENVERS(String s) {
        super(PP_GENVERS.ID, StringType.A, FIELD_LEN, s);
    }

    PP_GENVERS(Parameter p) {
        super(p, PP_GENVERS.ID, StringType.A, FIELD_LEN, FIELD_LEN);
    }

}
