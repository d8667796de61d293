package br.com.alvonia.gpinpad;

/**
 * Parameter 0x804B; KSN length and format rules are inherited from KsnParameter.
 */
public final class PP_ENCPANKSN extends Parameter.KsnParameter {

    public static final int ID = 0x804B;

    static final Factory FACTORY = PP_ENCPANKSN::new;

    PP_ENCPANKSN(byte[] data) {
        super(PP_ENCPANKSN.ID, data);
    }

    PP_ENCPANKSN(Parameter p) {
        super(PP_ENCPANKSN.ID, p);
    }

}
