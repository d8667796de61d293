package br.com.alvonia.gpinpad;

/**
 * <p>Flags for callback parameters.</p>
 * <ul>
 *   <li>Tag: {@value SPE_FCXOPT#ID}</li>
 *   <li>Field length: {@value SPE_FCXOPT#FIELD_LEN}</li>
 *   <li>Type: {@link StringType#N}</li>
 * </ul>
 */
public final class SPE_FCXOPT extends Parameter.StringParameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0019;

    static final int FIELD_LEN = 4;

    static final Factory FACTORY = SPE_FCXOPT::new;

    /**
     * @param fcxopt not null.
     */
    public SPE_FCXOPT(final String fcxopt) {
        // Type N with a field length of 4.
        super(ID, StringType.N, FIELD_LEN, fcxopt);
        // Both bounds are FIELD_LEN, so exactly four numeric characters are required.
        this.checkValueLength(fcxopt, FIELD_LEN, FIELD_LEN);
    }

    SPE_FCXOPT(final Parameter param) {
        super(param, ID, StringType.N, FIELD_LEN, FIELD_LEN);
    }

    /**
     * @return the flags.
     */
    public String getStrFlags() {
        // The string form is the flags value itself.
        return this.toString();
    }
}
