/*
 * Builds the EX10 command buffer from the ID, three one-width and two three-width numeric fields,
 * and then a group of 16-width string fields that depends on OPTION_SHOW_X; getCLRDATA returns
 * that buffer.
 */
package br.com.alvonia.gpinpad.api.lite;

public class EX10 extends Command {

    private static final String ID = "EX10";

    private final AbecsBuffer clrdata = new AbecsBuffer();

    public EX10(String OPTION_SHOW_X,String OPTION_SHOW_Y,String OPTION_SHOW_Z,String DISPLAY_X,String DISPLAY_Y,String DUKPT_ID,String COUNTRY,String PUBLIC_KEY,String PUBLIC_KEY_EXP,
                String CPF){
        super(ID, false);
        clrdata.writeA(4, ID);
        clrdata.writeN(1,OPTION_SHOW_X);
        clrdata.writeN(1,OPTION_SHOW_Y);
        clrdata.writeN(1,OPTION_SHOW_Z);
        clrdata.writeN(3,DISPLAY_X);
        clrdata.writeN(3,DISPLAY_Y);
        // The literal is compared first, so a null OPTION_SHOW_X falls through both branches. "2"
        // adds only DUKPT_ID, "0" adds all five fields, and any other value writes none of them,
        // ignoring the remaining arguments.
        if("2".equals(OPTION_SHOW_X)){
            clrdata.writeS(16,DUKPT_ID); //FLD_FIXED_STR
        }
        else if("0".equals(OPTION_SHOW_X)){
            clrdata.writeS(16,DUKPT_ID); //FLD_FIXED_STR
            clrdata.writeS(16,COUNTRY); //FLD_FIXED_STR
            clrdata.writeS(16,PUBLIC_KEY); //FLD_FIXED_STR
            clrdata.writeS(16,PUBLIC_KEY_EXP); //FLD_FIXED_STR
            clrdata.writeS(16,CPF); //FLD_FIXED_STR
        }
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format(
                "%s { EX10_MSG: \"%s\" }",
                super.toString(), clrdata);
    }
}
