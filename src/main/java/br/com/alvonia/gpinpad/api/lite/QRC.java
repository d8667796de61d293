package br.com.alvonia.gpinpad.api.lite;

/**
 * Implementation of the QR01 command.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class QRC extends  Command  {

    private static final String ID = "QR01";

    private final AbecsBuffer clrdata = new AbecsBuffer();

    /**
     * Constructor.
     * @param codigo Code (3-digit numeric field)
     * @param CodidoErro Error code (1-digit numeric field)
     * @param lengErro Error length (2-digit numeric field)
     * @param msgErro Error message bytes
     * @param cmd Command value (4-digit numeric field)
     * @param params Additional parameter bytes
     */
    public QRC(String codigo, String CodidoErro, int lengErro, byte[] msgErro, int cmd, byte[] params) {
        super(ID, false);

        // Field order here is the wire order of the command data: ID, code, error code, error
        // length, command, then the raw message bytes and parameter bytes. Reordering these calls
        // changes the frame.
        clrdata.writeA(4, ID);
        clrdata.writeN(3, codigo);
        clrdata.writeN(1, CodidoErro);
        clrdata.writeN(2, lengErro);
        clrdata.writeN(4, cmd);
        clrdata.write(msgErro);
        clrdata.write(params);
    }


    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { QR01_MSG: \"%s\" }", super.toString(), clrdata);
    }
}
