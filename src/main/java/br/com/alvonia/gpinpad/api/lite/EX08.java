/*
 * Builds the EX08 command by writing its ID and then each constructor argument into one
 * AbecsBuffer, in the order below; getCLRDATA hands that buffer to Command.
 */
package br.com.alvonia.gpinpad.api.lite;

public class EX08 extends Command {

    private static final String ID = "EX08";

    private final AbecsBuffer clrdata = new AbecsBuffer();

    public EX08(byte[] KY,int zero_zero_three,String TMK, String DUKPT,int DUKPT_CNT,String TWK,String MAC,int zero_zero_three_five,String SIGNATURE){
        super(ID, false);
        clrdata.writeA(4, ID);
        clrdata.write(KY);
        clrdata.writeN(3,zero_zero_three);
        clrdata.writeA(1, TMK);
        clrdata.writeA(1, DUKPT);
        clrdata.writeN(3, DUKPT_CNT);
        // The width passed is the string's own length rather than a fixed width; a null TWK or
        // SIGNATURE throws NullPointerException here, before anything later is written.
        clrdata.writeS(TWK.length(), TWK); //FLD_STR
        clrdata.writeA(1, MAC);
        clrdata.writeN(3,zero_zero_three_five);
        clrdata.writeS(SIGNATURE.length(), SIGNATURE); //FLD_STR
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format(
                "%s { EX08_MSG: \"%s\" }",
                super.toString(), clrdata);
    }
}
