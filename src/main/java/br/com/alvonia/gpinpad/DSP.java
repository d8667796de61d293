package br.com.alvonia.gpinpad;

/**
 * Display a message on the PIN pad.
 *
 */
public final class DSP extends Command {

    private final static String ID = "DSP";

    private final AbecsBuffer clrdata;
    private final String message;

    /**
     * Initializes a new instance of the <code>DSP</code> class.
     *
     * @param message is a text to display on PIN pad - null is treated as
     * empty
     */
    public DSP(String message) {
        super(ID, false);
        if (message == null) {
            message = "";
        }

        this.clrdata = new AbecsBuffer();
        this.clrdata.writeA(3, ID);
        // The length field is always 32, whatever the message length, and writeS is given that
        // same 32-character width.
        this.clrdata.writeN(3, 32L);
        this.clrdata.writeS(32, message);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        // Shows the message as passed in, not as written into the 32-character field.
        return String.format("%s { DSP_MSG: \"%s\" }",
                super.toString(),
                getMessage()
        );
    }
}
