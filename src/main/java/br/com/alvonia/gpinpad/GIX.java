package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The get ID extended command (GIX) obtains information from a list of parameters on the PINpad.
 */
public final class GIX extends Command {

    private static final String ID = "GIX";

    private final SPE_IDLIST speIdList;
    private final AbecsBuffer clrdata;

    /**
     * Creates a new {@code GIX} instance.
     *
     * @param idList The list of identifiers of the objects being requested.
     */
    public GIX(int... idList) {
        super(ID, false);
        speIdList = new SPE_IDLIST(idList);
        // The request is built once here and reused on every send.
        clrdata = new AbecsBuilder(ID).addParameter(speIdList).build();
    }

    /**
     * Gets the list of identifiers of the objects being requested.
     *
     * @return The list of identifiers of the objects being requested.
     *
     * @see #GIX(int...)
     */
    public Set<Integer> getIdList() {
        return speIdList.getIdSet();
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
        return (Response) super.send(connection);
    }

    @Override
    protected Response readResponse(Connection connection) throws IOException {
        return new Response(super.readResponse(connection));
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { SPE_IDLIST: [%s] }", super.toString(), speIdList);
    }

    /**
     * This class models the response from {@link GIX}.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse
            implements Iterable<Parameter> {
        Response(br.com.alvonia.gpinpad.Response obj) {
            super(obj, true);
        }

        /**
         * Gets a parameter by its ID.
         * <p>
         * If several parameters have the specified ID, the first one is returned.
         *
         * @param <P> The parameter type.
         * @param id  The parameter ID.
         *
         * @return The parameter which corresponds to the specified <b>id</b> or {@code null} if there is no parameter
         * corresponding to it.
         */
        public <P extends Parameter> P getParameter(int id) {
            List<Parameter> parameters = getParameters(id);
            // The cast is unchecked. Asking for the wrong P does not fail here, but with
            // ClassCastException where the caller assigns the result.
            return parameters.isEmpty() ? null : (P) parameters.get(0);
        }

        @Override
        public GIX getCommand() {
            return (GIX) super.getCommand();
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder(super.toString());
            // Despite its name, "first" records that the opening brace was written. A reply with
            // no parameters prints only the base text.
            boolean first = false;
            int index = 0;
            for (Parameter parameter : this) {
                if (!first) {
                    b.append(" { ");
                    first = true;
                }
                // The comma goes before every item except the first.
                if (index > 0) {
                    b.append(", ");
                }
                // Each ID is printed as at least four lowercase hex digits, e.g. 1 as 0x0001.
                b.append(String.format("0x%04x", parameter.getId()));
                // The class name is added only for PP_ parameter types.
                if (parameter.getClass().getSimpleName().startsWith("PP_")) {
                    b.append(String.format(" (%s)", parameter.getClass().getSimpleName()));
                }
                b.append(": ");
                // String parameters are quoted; all others are wrapped in braces.
                if (parameter instanceof Parameter.StringParameter) {
                    b.append("\"").append(parameter).append("\"");
                }
                else {
                    b.append("{ ").append(parameter).append(" }");
                }
                index++;
            }
            if (first) {
                b.append(" }");
            }
            return b.toString();
        }

        @Override
        public Iterator<Parameter> iterator() {
            return getIterator();
        }
    }
}
