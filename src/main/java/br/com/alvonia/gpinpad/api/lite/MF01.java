/*
 * Builds the MF01 command, whose buffer holds only its four-width ID, and exposes it through
 * getCLRDATA and toString.
 */
package br.com.alvonia.gpinpad.api.lite;

public class MF01 extends Command {

    private static final String ID = "MF01";

    private final AbecsBuffer clrdata = new AbecsBuffer();

    public MF01(){
        super(ID, false);
        clrdata.writeA(4, ID);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format(
                "%s { MF01_MSG: \"%s\" }",
                super.toString(), clrdata);
    }

}
