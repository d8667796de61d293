/*
 * Key map parameter with ID 0x8035; both constructors hand that ID, plus either a key map string
 * or a received Parameter, to KeyMapParameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_DKPTTDESP extends Parameter.KeyMapParameter {

    public static final int ID = 0x8035;
    static final Parameter.Factory FACTORY = PP_DKPTTDESP::new;

    PP_DKPTTDESP(String keyMap) {
        super(PP_DKPTTDESP.ID, keyMap);
    }

    PP_DKPTTDESP(Parameter p) {
        super(PP_DKPTTDESP.ID, p);
    }

}
