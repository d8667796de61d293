/*
 * Key map parameter with ID 0x8030; both constructors are deprecated and pass the ID, with a key
 * map string or a received Parameter, to KeyMapParameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_MKDESP extends Parameter.KeyMapParameter {

    public static final int ID = 0x8030;
    static final Factory FACTORY = PP_MKDESP::new;

    @Deprecated
    PP_MKDESP(String keyMap) {
        super(PP_MKDESP.ID, keyMap);
    }

    @Deprecated
    PP_MKDESP(Parameter p) {
        super(PP_MKDESP.ID, p);
    }
}
