/*
 * Key map parameter with ID 0x8033, built from a key map string or a received Parameter through
 * KeyMapParameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_MKTDESD extends Parameter.KeyMapParameter {

    public static final int ID = 0x8033;
    static final Factory FACTORY = PP_MKTDESD::new;

    PP_MKTDESD(String keyMap) {
        super(PP_MKTDESD.ID, keyMap);
    }

    PP_MKTDESD(Parameter p) {
        super(PP_MKTDESD.ID, p);
    }

}
