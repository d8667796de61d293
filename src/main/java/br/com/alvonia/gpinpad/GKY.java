package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * The get key command (GKY) informs the Keyboard buffer contents to the application.
 */
public final class GKY extends Command {
    private static final String ID = "GKY";

    private final AbecsBuffer clrdata;

    /**
     * Creates a new {@code GKY} instance.
     */
    @Deprecated
    public GKY() {
        super(ID, true);
        this.clrdata = new AbecsBuffer();
        // The request is only the 3-character ID, with no length field or data.
        clrdata.writeA(3, ID);
    }

    /**
     * Sends the command and gets the PINpad's response.
     * <p>
     * Method blocks until the response is received.
     *
     * @param connection A connection between the AP and the PINpad.
     *
     * @return A instance of {@link Response}.
     *
     * @throws IOException if some I/O error occurs.
     */
    @Override
    public Response send(Connection connection) throws IOException {
        // GKY declares no nested Response, so this is the package-level type and needs no cast.
        return super.send(connection);
    }

    @Override
    public Response readResponse(Connection connection) throws IOException {
        return super.readResponse(connection);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }
}
