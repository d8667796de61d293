/*
 * Raw byte parameter of up to MAX_SIZE bytes, built from a hex string, a byte array or a received
 * Parameter; the hex form is converted by Utils.Hex.fromHex first.
 */
package br.com.alvonia.gpinpad;

public final class PP_EMVDATA extends Parameter.RawDataParameter {

    public static final int ID = 0x8054;
    static final int MAX_SIZE = 512;
    static final Parameter.Factory FACTORY = PP_EMVDATA::new;

    PP_EMVDATA(String hex) {
        this(Utils.Hex.fromHex(hex));
    }

    PP_EMVDATA(byte[] data) {
        super(PP_EMVDATA.ID, data, 0, PP_EMVDATA.MAX_SIZE);
    }

    PP_EMVDATA(Parameter p) {
        super(PP_EMVDATA.ID, p, 0, PP_EMVDATA.MAX_SIZE);
    }

}
