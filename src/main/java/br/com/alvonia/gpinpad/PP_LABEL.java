/*
 * Type S string of 0 to MAX_LEN characters; building from a label passes -1 as the field length,
 * then checks the length against 0 and MAX_LEN.
 */
package br.com.alvonia.gpinpad;

public final class PP_LABEL extends Parameter.StringParameter {

    public static final int ID = 0x805b;

    static final int MAX_LEN = 16;

    static final Parameter.Factory FACTORY = PP_LABEL::new;

    PP_LABEL(String label) {
        super(PP_LABEL.ID, StringType.S, -1, label);
        checkValueLength(label, 0, MAX_LEN);
    }

    PP_LABEL(Parameter p) {
        super(p, PP_LABEL.ID, StringType.S, 0, MAX_LEN);
    }
}
