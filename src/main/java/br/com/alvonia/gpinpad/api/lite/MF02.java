/*
 * Builds the MF02 command buffer from its ID, then NUM_PACKET as a four-width numeric field and RE
 * as a one-width field, in that order.
 */
package br.com.alvonia.gpinpad.api.lite;

public class MF02 extends Command {

    private static final String ID = "MF02";

    private final AbecsBuffer clrdata = new AbecsBuffer();

    public MF02(int NUM_PACKET,String RE){
        super(ID, false);
        clrdata.writeA(4, ID);
        clrdata.writeN(4,NUM_PACKET);
        clrdata.writeA(1,RE);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format(
                "%s { MF02_MSG: \"%s\" }",
                super.toString(), clrdata);
    }
}
