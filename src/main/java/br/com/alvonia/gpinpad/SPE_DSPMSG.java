package br.com.alvonia.gpinpad;

/**
 * <p>Display message parameter.</p>
 * <ul>
 *   <li>Tag: {@value SPE_DSPMSG#ID}</li>
 *   <li>Field length: {@link SPE_DSPMSG#MAX_LEN}</li>
 *   <li>Type: {@link StringType#S}</li>
 * </ul>
 */
public final class SPE_DSPMSG extends Parameter.StringParameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x001B;

    static final int MAX_LEN = 128;

    static final Factory FACTORY = SPE_DSPMSG::new;

    /**
     * @param dspmsg message, 0 to {@value #MAX_LEN} bytes.
     */
    public SPE_DSPMSG(final String dspmsg) {
        // Field length -1 leaves the size open. The check that follows enforces 0 to MAX_LEN, so
        // an empty message is accepted.
        super(ID, StringType.S, -1, dspmsg, true);
        this.checkValueLength(dspmsg, 0, MAX_LEN);
    }

    SPE_DSPMSG(final Parameter param) {
        super(param, ID, StringType.S, 0, MAX_LEN, true);
    }
}
