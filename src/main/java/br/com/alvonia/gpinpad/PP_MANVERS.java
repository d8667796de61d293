/*
 * Type A string parameter with a 16-character field; the string constructor passes only the field
 * length, while the parsing constructor passes 16 as both bounds.
 */
package br.com.alvonia.gpinpad;

public final class PP_MANVERS extends Parameter.StringParameter {

    static final int FIELD_LEN = 16;
    public static final int ID = 0x8008;

    static final Factory FACTORY = PP_MANVERS::new;

    PP_MANVERS(String s) {
        super(PP_MANVERS.ID, StringType.A, FIELD_LEN, s);
    }

    PP_MANVERS(Parameter p) {
        super(p, PP_MANVERS.ID, StringType.A, FIELD_LEN, FIELD_LEN);
    }

}
