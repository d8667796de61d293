package br.com.alvonia.gpinpad;

/**
 * Parameter 0x804C; KSN length and format rules are inherited from KsnParameter.
 */
public final class PP_KSN extends Parameter.KsnParameter {

    public static final int ID = 0x804C;

    static final Parameter.Factory FACTORY = PP_KSN::new;

    PP_KSN(byte[] data) {
        super(PP_KSN.ID, data);
    }

    PP_KSN(Parameter p) {
        super(PP_KSN.ID, p);
    }

}
