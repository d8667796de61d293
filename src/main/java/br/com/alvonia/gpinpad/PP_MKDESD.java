/*
 * Key map parameter with ID 0x8031; both constructors are deprecated and pass the ID, with a key
 * map string or a received Parameter, to KeyMapParameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_MKDESD extends Parameter.KeyMapParameter {

    public static final int ID = 0x8031;
    static final Parameter.Factory FACTORY = PP_MKDESD::new;

    @Deprecated
    PP_MKDESD(String keyMap) {
        super(PP_MKDESD.ID, keyMap);
    }

    @Deprecated
    PP_MKDESD(Parameter p) {
        super(PP_MKDESD.ID, p);
    }
}
