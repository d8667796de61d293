/*
 * Fixed six-digit numeric parameter, built from a value checked against bounds of 6 and 6, or
 * parsed from a received Parameter with the same bounds.
 */
package br.com.alvonia.gpinpad;

public final class PP_GOXRES extends Parameter.StringParameter {

    static final int FIELD_LEN = 6;

    public static final int ID = 0x8056;

    static final Parameter.Factory FACTORY = PP_GOXRES::new;

    PP_GOXRES(String value) {
        super(PP_GOXRES.ID, StringType.N, FIELD_LEN, value);
        checkValueLength(value, FIELD_LEN, FIELD_LEN);
    }

    PP_GOXRES(Parameter p) {
        super(p, PP_GOXRES.ID, StringType.N, FIELD_LEN, FIELD_LEN);
    }

}
