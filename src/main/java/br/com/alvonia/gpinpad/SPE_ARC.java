package br.com.alvonia.gpinpad;

/**
 * <p>Application Response Code.</p>
 * <ul>
 *   <li>Tag: {@value SPE_ARC#ID}</li>
 *   <li>Field length: {@value SPE_ARC#FIELD_LEN}</li>
 *   <li>Type: {@link StringType#A}</li>
 * </ul>
 */
public final class SPE_ARC extends Parameter.StringParameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x001C;

    static final Factory FACTORY = SPE_ARC::new;
    static final int FIELD_LEN = 2;

    /**
     * @param arc not null.
     */
    public SPE_ARC(final String arc) {
        // Type A with a field length of 2.
        super(ID, StringType.A, FIELD_LEN, arc);
        // Both bounds are FIELD_LEN, so the code must be exactly 2 characters.
        this.checkValueLength(arc, FIELD_LEN, FIELD_LEN);
    }

    SPE_ARC(final Parameter param) {
        super(param, ID, StringType.A, FIELD_LEN, FIELD_LEN);
    }

    /**
     * @return the application response code.
     */
    public String getARC() {
        // The string form is the code itself.
        return this.toString();
    }
}
