package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * Command class for SPE CEX messages.
 */
public final class CEX extends Command {
    private static final String ID = "CEX";

    /**
     * Request options.
     */
    final SPE_CEXOPT options;
    /**
     * Timeout for the command.
     */
    SPE_TIMEOUT timeout;
    /**
     * PAN mask options.
     */
    SPE_PANMASK panmask;
    /**
     * Built lazily and cached. The setters refuse changes once it exists, because the cached
     * buffer would not reflect them.
     */
    AbecsBuffer clrdata;

    public CEX(String options) {
        super(ID, true);
        this.options = new SPE_CEXOPT(options);
    }

    /**
     * Gets the options for the command.
     */
    public String getOptions() {
        return options.getStrFlags();
    }

    /**
     * Sets the timeout for the card reading.
     *
     * @param sec Timeout value, in seconds.
     * @exception IllegalStateException Command already built or timeout already set.
     * @return Current instance.
     */
    public CEX setTimeout(int sec) throws IllegalStateException {
        if (timeout != null) throw new IllegalStateException("Timeout already set");
        if (clrdata != null) throw new IllegalStateException("Command already built");
        timeout = new SPE_TIMEOUT(sec);
        return this;
    }

    /**
     * Gets the timeout, or -1 if it was not set.
     */
    public int getTimeout() {
        // -1 means no timeout was set.
        return timeout == null ? -1 : timeout.getTimeout();
    }

    /**
     * Sets the options for PAN masking.
     *
     * @param leadDigits Number of starting digits to be displayed.
     * @param tailDigits Number of ending digits to be displayed.
     * @exception IllegalStateException Command already built or PAN mask already set.
     * @return Current instance.
     */
    public CEX setPanMask(int leadDigits, int tailDigits) throws IllegalStateException {
        if (panmask != null) throw new IllegalStateException("PAN mask already set");
        if (clrdata != null) throw new IllegalStateException("Command already built");
        panmask = new SPE_PANMASK(leadDigits, tailDigits);
        return this;
    }

    /**
     * Gets the PAN mask parameter.
     */
    public SPE_PANMASK getPanmask() {
        return panmask;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        if (clrdata == null) {
            // Parameters go in the order options, timeout, PAN mask. The optional ones are left
            // out when unset.
            final AbecsBuilder builder = new AbecsBuilder(ID).addParameter(options);
            if (timeout != null) builder.addParameter(timeout);
            if (panmask != null) builder.addParameter(panmask);
            clrdata = builder.build();
        }
        return clrdata;
    }

    @Override
    public Response send(Connection con) throws IOException {
        // The cast holds only when super.send returns this class's Response.
        return (Response) super.send(con);
    }

    @Override
    public Response readResponse(Connection con) throws IOException {
        final br.com.alvonia.gpinpad.Response resp = super.readResponse(con);
        // The generic response is wrapped so the CEX fields are parsed. A null response passes
        // through as null.
        return resp == null ? null : new Response(resp);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" { ");
        sb.append(String.format("SPE_CEXOPT: \"%s\"", options));
        sb.append(String.format(", SPE_TIMEOUT: %s", timeout == null ? "(UNDEFINED)" : timeout.toString()));
        sb.append(String.format(", SPE_PANMASK: %s", panmask == null ? "(UNDEFINED)" : panmask.toString()));
        sb.append(" }");
        return sb.toString();
    }

    /**
     * Response class for SPE CEX messages.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
        private final PP_EVENT event;
        private final PP_TRK1INC trk1inc;
        private final PP_TRK2INC trk2inc;
        private final PP_TRK3INC trk3inc;
        private final String notificationMessage;

        Response(br.com.alvonia.gpinpad.Response source) {
            super(source);
            // Result parameters are extracted only for a CEX reply with status OK. Every other
            // reply leaves them null.
            if (source.getId().equals(CEX.ID)
                    && getStatusCode() == br.com.alvonia.gpinpad.Response.Status.OK.getCode()) {
                event = (PP_EVENT) getFirstParameter(32832);
                trk1inc = (PP_TRK1INC) getFirstParameter(32833);
                trk2inc = (PP_TRK2INC) getFirstParameter(32834);
                trk3inc = (PP_TRK3INC) getFirstParameter(32835);
                notificationMessage = null;
            } else {
                event = null;
                trk1inc = null;
                trk2inc = null;
                trk3inc = null;
                if (source.getId().equals("NTM")) {
                    // An NTM response must be a Notification instance, or this cast throws
                    // ClassCastException.
                    notificationMessage = ((br.com.alvonia.gpinpad.Response.Notification) source).getMessage();
                } else {
                    notificationMessage = null;
                }
            }
        }

        /**
         * Gets the event that occurred.
         */
        public PP_EVENT.Type getEvent() {
            return event == null ? null : event.getType();
        }

        /**
         * Gets the Track 1 contents, if any.
         */
        public String getTrk1Inc() {
            return trk1inc == null ? null : trk1inc.toString();
        }

        /**
         * Gets the Track 2 contents, if any.
         */
        public String getTrk2Inc() {
            return trk2inc == null ? null : trk2inc.toString();
        }

        /**
         * Gets the Track 3 contents, if any.
         */
        public String getTrk3Inc() {
            return trk3inc == null ? null : trk3inc.toString();
        }

        /**
         * Gets the message of a notification, if this response is one.
         */
        public String getNotificationMessage() {
            return notificationMessage;
        }

        @Override
        public CEX getCommand() {
            return (CEX) super.getCommand();
        }

        @Override
        public String toString() {
            // Notifications are printed through the Notification wrapper. Replies with other IDs
            // use the generic format.
            if (getId().equals("NTM")) {
                return new br.com.alvonia.gpinpad.Response.Notification(this).toString();
            } else if (!getId().equals(CEX.ID)) {
                return super.toString();
            }
            final StringBuilder sb = new StringBuilder(super.toString());
            // The parameter list is printed only for OK replies, because only those carry parsed
            // parameters.
            if (getStatus() == br.com.alvonia.gpinpad.Response.Status.OK) {
                sb.append(" { ");
                sb.append(String.format("PP_EVENT: %s", event == null ? "(UNDEFINED)" : event));
                sb.append(String.format(", PP_TRK1INC: %s", trk1inc == null ?
                        "(UNDEFINED)" : String.format("\"%s\"", trk1inc)));
                sb.append(String.format(", PP_TRK2INC: %s", trk2inc == null ?
                        "(UNDEFINED)" : String.format("\"%s\"", trk2inc)));
                sb.append(String.format(", PP_TRK3INC: %s", trk3inc == null ?
                        "(UNDEFINED)" : String.format("\"%s\"", trk3inc)));
                sb.append(" }");
            }
            return sb.toString();
        }
    }
}
