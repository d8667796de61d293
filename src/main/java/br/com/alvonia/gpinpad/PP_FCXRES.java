/*
 * Fixed three-digit numeric parameter; both constructors pass FIELD_LEN as field length and
 * bounds, and getStrFlags returns the three characters unchanged.
 */
package br.com.alvonia.gpinpad;

public final class PP_FCXRES extends Parameter.StringParameter {

    static final int FIELD_LEN = 3;

    public static final int ID = 0x8058;

    static final Parameter.Factory FACTORY = PP_FCXRES::new;

    PP_FCXRES(String value) {
        super(PP_FCXRES.ID, StringType.N, FIELD_LEN, value);
        checkValueLength(value, FIELD_LEN, FIELD_LEN);
    }

    PP_FCXRES(Parameter p) {
        super(p, PP_FCXRES.ID, StringType.N, FIELD_LEN, FIELD_LEN);
    }

    public String getStrFlags() {
        return this.toString();
    }

}
