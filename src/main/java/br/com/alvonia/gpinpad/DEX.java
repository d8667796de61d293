package br.com.alvonia.gpinpad;

import java.util.regex.Pattern;

/**
 * Display EXtended message.
 *
 * This command displays an extended message to the screen connected to the
 * PIN pad.
 *
 */
public final class DEX extends Command {

    private final static String ID = "DEX";

    private final AbecsBuffer clrdata;
    private final String message;

    /**
     * Initializes a new instance of the <code>DEX</code> class.
     *
     * @param message is a text to display on PIN pad - null is treated as
     * empty
     */
    public DEX(String message) {
        super(ID, false);
        if (message == null) {
            message = "";
        }

        // Layout: ID, then a 3-digit length covering the msglen field and the message, then
        // msglen, then the message. For "HELLO": "DEX", "008", "005", "HELLO".
        clrdata = new AbecsBuffer(169)
                .writeA(3, ID)
                .writeN(3, message.length() + 3) // + 3 digits (msglen)
                .writeN(3, message.length())
                .writeS(message.length(), message, true);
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
        return new StringBuilder(super.toString())
                .append(" { DEX_MSGLEN: ")
                .append(clrdata.availableRead() - 9)
                .append(", DEX_MSG: ")
                .append(String.format("\"%s\"", message.replaceAll(Pattern.quote("\r"), "\\\\r")))
                .append(" }")
                .toString();
    }
}
