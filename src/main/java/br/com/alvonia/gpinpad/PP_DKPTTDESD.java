/*
 * Key map parameter with ID 0x8036; both constructors hand that ID, plus either a key map string
 * or a received Parameter, to KeyMapParameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_DKPTTDESD extends Parameter.KeyMapParameter {

    public static final int ID = 0x8036;
    static final Parameter.Factory FACTORY = PP_DKPTTDESD::new;

    PP_DKPTTDESD(String keyMap) {
        super(PP_DKPTTDESD.ID, keyMap);
    }

    PP_DKPTTDESD(Parameter p) {
        super(PP_DKPTTDESD.ID, p);
    }

}
