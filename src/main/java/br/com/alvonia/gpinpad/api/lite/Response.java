package br.com.alvonia.gpinpad.api.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Superclass of all ABECS responses.
 *
 * <p>
 * This is the parent class of all computed responses of this library.
 * A response carries a <strong>response ID</strong> and a
 * <strong>response status</strong>. The response ID can be:
 *
 * <ul>
 *     <li><strong>XYZ:</strong> The standard format for ABECS responses,
 *     defined as a sequence of parameters.</li>
 *
 *     <li><strong>ERR:</strong> Used for indicating an error.</li>
 *
 *     <li><strong>NTM:</strong> Used for notification messages.</li>
 * </ul>
 *
 */
public class Response {

    /**
     * Notification ID.
     *
     * Used by PIN pads to send simple messages to the host application.
     */
    public static final String NOTIFICATION_ID  = "NTM";

    /**
     * Error ID.
     */
    public static final String ERROR_ID         = "ERR";

    private final Command command;
    private final int statusCode;
    private final String id;
    private final StatusCode status;
    private final String statusCodeString;
    private final AbecsBuffer data;

    /**
     * Copy constructor.
     *
     * @param other Instance
     */
    protected Response(Response other) {
        // Shares the same payload buffer instead of copying it, so every subclass built from one
        // Response reads the same bytes. Readers therefore mark and restore its position.
        command = other.command;
        data = other.data;
        id = other.id;
        statusCode = other.statusCode;
        status = other.status;
        statusCodeString = other.statusCodeString ;
    }

    /**
     * Default constructor.
     *
     * @param command The original command
     * @param data The response frame data
     * @throws ProtocolException if buffer could not be parsed or error detected
     */
    Response(Command command, AbecsBuffer data) {
        this.command = command;
        // The numeric code is Status.OK for a success code and -1 for any other. The received
        // status is kept as the string code.
        statusCodeString = data.readClr(data);
        this.statusCode = StatusCode.SUCESS.getCode().equals(statusCodeString)
                ? Status.OK.getCode() : -1;

        // Everything after the 3-character ID is copied into a separate buffer. The position is
        // then restored, so the caller's buffer ends where readClr left it.
        Buffer.State state = data.mark();
        this.id = data.readA(3);
        // Unknown codes map to null, and toString then falls back to the numeric code.
        this.status = StatusCode.fromCode(statusCodeString);

        this.data = new AbecsBuffer(data.readBytes(), false);
        data.reset(state);
    }

    /**
     * Retrieve original command.
     *
     * @return Command instance
     */
    public Command getCommand() {
        return command;
    }

    /**
     * Retrieve the response ID.
     *
     * @return ID
     */
    public final String getId() {
        return id;
    }

    /**
     * Retrieve the status code as {@link StatusCode}.
     *
     * @return Status instance, or <code>null</code> if the code is unknown
     */
    public final StatusCode getStatus() {
        return status;
    }

    /**
     * Retrieve the status code as an integer value.
     *
     * @return Status code
     */
    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * Retrieve the data buffer contained in this response.
     *
     * @return Buffer instance
     */
    protected final AbecsBuffer getPayloadData() {
        return data;
    }

    /**
     * Retrieve the data buffer contained in this response
     * as a string value.
     *
     * @return Buffer instance
     */
    public final String getData() {
        return String.valueOf(data);
    }

    @Override
    public String toString() {
        if (status != null) {
            return String.format("[%s] RSP_STAT: ST_%s", getId(),
            		status.name());
        } else {
            return String.format("[%s] RSP_STAT: %d", getId(),
                    getStatusCode());
        }
    }


    /**
     * Status codes reported by the PIN pad as strings.
     *
     */
    public static enum StatusCode {

        ABORT_USER("U"),
        LEN_MAX("E"),
        QRCODE_ERROR_LEN("F"),
        ABORT_HOST("H"),
        QRCODE_NO_SUPORT("L"),
        RAM_INSUFICIENTE("M"),
        PAYLOAD_QRCODE("N"),
        PARAM_INVALID("P"),
        COMMAND_NO_SUPORT("S"),
        OTHER("FF"),
        TCL_F1("0X"),
        TCL_F2("0Y"),
        TCL_F3("0I"),
        TCL_F4("0J"),
        SUCESS("0"),
        TCL_1("001"),
        TCL_2("002"),
        TCL_3("003"),
        TCL_4("004")
        ;

        /**
         * The lookup table is built once when the enum loads. Codes must be unique, or a later
         * constant replaces an earlier one. Matching is exact, so "0" and "001" are distinct.
         */
        private static final Map<String, StatusCode> STATUS_MAP_CODE = new HashMap<>(); static {
            for (StatusCode code : values()) { STATUS_MAP_CODE.put(code.getCode(), code); }
        }
        private final String code;

        /**
         * Default constructor.
         *
         * @param code String code
         */
        private StatusCode(String code) {
            this.code = code;
        }

        /**
         * Deduce a StatusCode instance based on its string value.
         *
         * @param code String code
         * @return StatusCode instance, if it exists, or <code>null</code> otherwise
         */
        public static StatusCode fromCode(String code) {
            return STATUS_MAP_CODE.get(code);
        }

        /**
         * Get the string code.
         *
         * @return String code
         */
        public String getCode() {
            return code;
        }
    }

    /**
     * Numeric status results of an ABECS command execution.
     *
     */
    public static enum Status {

        OK(0),
        NOSEC(0x03),
        F1(0x04),
        F2(0x05),
        F3(0x06),
        F4(0x07),
        BACKSP(0x08),
        ERRPKTSEC(0x09),
        INVCALL(0x0A),
        INVPARM(0x0B),
        TIMEOUT(0x0C),
        CANCEL(0x0D),
        MANDAT(0x13),
        TABVERDIF(0x14),
        TABERR(0x15),
        INTERR(0x28),
        MCDATAERR(0x29),
        ERRKEY(0x2A),
        NOCARD(0x2B),
        PINBUSY(0x2C),
        RSPOVRFL(0x2D),
        ERRCRYPT(0x2E),
        NOSAM(0x33),
        DUMBCARD(0x3C),
        ERRCARD(0x3D),
        CARDINVALIDAT(0x43),
        CARDPROBLEMS(0x44),
        CARDINVDATA(0x45),
        CARDAPPNAV(0x46),
        CARDAPPNAUT(0x47),
        ERRFALLBACK(0x4C),
        INVAMOUNT(0x4D),
        ERRMAXAID(0x4E),
        CARDBLOCKED(0x4F),
        CTLSMULTIPLE(0x50),
        CTLSCOMMERR(0x51),
        CTLSINVALIDAT(0x52),
        CTLSPROBLEMS(0x53),
        CTLSAPPNAV(0x54),
        CTLSAPPNAUT(0x55),
        CTLSEXTCVM(0x56),
        CTLSIFCHG(0x57),
        MFNFOUND(0x64),
        MFERRFMT(0x65),
        MFERR(0x66)
        ;

        /**
         * Keyed by numeric value. The codes are not contiguous, so lookups go through this map and
         * not through ordinals.
         */
        private static final Map<Integer, Status> STATUS_MAP = new HashMap<>(); static {
            for (Status status : values()) { STATUS_MAP.put(status.getCode(), status); }
        }
        private final int code;

        /**
         * Default constructor.
         *
         * @param code Numeric code
         */
        private Status(int code) {
            this.code = code;
        }

        /**
         * Deduce a Status instance based on its numeric value.
         *
         * @param code Numeric code
         * @return Status instance, if it exists, or <code>null</code> otherwise
         */
        public static Status fromCode(int code) {
            return STATUS_MAP.get(code);
        }

        /**
         * Get the integer status code.
         *
         * @return Integer status code
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * Child of {@link Response} which validates the command ID.
     *
     * PIN pads must necessarily reply ABECS commands with responses
     * in the format XYZ, which is parsed by this class. As in case of
     * the parent class, XYZ is not an identifier, but rather an unknown
     * set of letters which should be 3 bytes in length.
     *
     */
    public static class AbecsResponse extends Response {

        /**
         * This shared, immutable empty list is returned for absent IDs, so getParameters never
         * returns null.
         */
        private static final List<Parameter> EMPTY_PARAM_LIST
                = Collections.unmodifiableList(new ArrayList<Parameter>(1));

        private final Map<Integer, List<Parameter>> parameters;

        /**
         * Constructor.
         *
         * @param other Response instance to be copied
         * @param checkMissingOpt Set to true to throw exception if mandatory parameters are missing
         */
        AbecsResponse(Response other, boolean checkMissingOpt) {
            super(other);

            // Notifications, errors and non-OK statuses carry no parameters. They get an empty
            // map, so the getters below return empty results and nothing is parsed.
            if (Utils.equalsAny(other.getId(), NOTIFICATION_ID, ERROR_ID)
                    || other.getStatusCode() != Status.OK.getCode()) {
                parameters = new HashMap<>();
            } else {
                parameters = Parameter.readParameters(other.getPayloadData(), true, checkMissingOpt);
            }
        }

        /**
         * Copy constructor.
         *
         * @param other Response to be copied
         */
        @SuppressWarnings("unused")
        public AbecsResponse(Response other) {
            this(other, false);
        }

        /**
         * Retrieve a list of parameters by its ID.
         *
         * @param id Parameter ID
         * @return List of parameter instances
         */
        protected final List<Parameter> getParameters(int id) {
            List<Parameter> paramList = parameters.get(id);
            // Read-only view, so callers cannot change the parsed parameters.
            return paramList == null ? EMPTY_PARAM_LIST :
                    Collections.unmodifiableList(paramList);
        }

        /**
         * Retrieve the first parameter of all instances with specified ID.
         *
         * @param id the parameter ID to be searched
         * @return <code>null</code>, if parameter was not received, or instance of parameter
         */
        protected final <P extends Parameter> P getFirstParameter(int id) {
            // The cast is unchecked. If P does not match the class stored under this ID, the
            // ClassCastException appears at the caller's assignment, not here.
            List<Parameter> paramList = parameters.get(id);
            return  paramList == null || paramList.isEmpty() ? null
                    : (P) paramList.get(0) ;
        }

        /**
         * Return an iterator for the entire parameter set.
         *
         * @return Generic iterator
         */
        protected final Iterator<Parameter> getIterator() {
            // Walks every list in turn. Order across IDs follows the map's iteration order, which
            // callers should not rely on.
            return new Iterator<Parameter>() {

                final Iterator<Map.Entry<Integer, List<Parameter>>> mapIt = parameters.entrySet().iterator();

                Iterator<Parameter> listIt;

                {
                    // Positioned on the first list up front. A null here means the map was empty,
                    // and hasNext() is false at once.
                    listIt = mapIt.hasNext() ? mapIt.next().getValue().iterator() : null;
                }

                @Override
                public boolean hasNext() {
                    if (listIt == null) return false;
                    if (listIt.hasNext()) return true;
                    if (!mapIt.hasNext()) return false;

                    listIt = mapIt.next().getValue().iterator();
                    return listIt.hasNext() ;
                }

                @Override
                public Parameter next() {
                    if (listIt == null) throw new NoSuchElementException();

                    try {
                        return listIt.next();

                    } catch (NoSuchElementException ex) {
                        // When the current list is spent, this moves to the next entry. Once the
                        // map is exhausted, mapIt.next() throws NoSuchElementException, as the
                        // Iterator contract expects.
                        listIt = mapIt.next().getValue().iterator();
                        return listIt.next() ;
                    }
                }
            };
        }
    }

    /**
     * Child of {@link Response} which validates the notification ID.
     *
     * Some PIN pads may send informative messages exclusively for human
     * consumption. These notifications are prefixed with the string
     * "NTM", which is represented as a 3-byte A-encoded string.
     *
     */
    public static final class Notification extends Response {

        private final String message;

        /**
         * Copy constructor.
         *
         * @param other Instance of Response with "NTM" ID
         */
        public Notification(Response other) {
            super(other);

            // Only "NTM" responses are accepted, and anything else is rejected before the payload
            // is read.
            if (!other.getId().equals(NOTIFICATION_ID))
                throw new IllegalArgumentException("Response is not a notification");

            AbecsBuffer message = other.getPayloadData();
            // The payload buffer is shared with the source response, so its position is restored
            // even if parsing throws.
            Buffer.State state = message.mark();

            try {
                // Payload layout is a 3-digit length followed by that many characters. For
                // example, "005HELLO" gives "HELLO".
                final int msgLen = message.readN(3).intValue();
                this.message = message.readS(msgLen);

            } finally {
                message.reset(state);
            }
        }

        /**
         * Retrieve notification message.
         *
         * @return The message that has been sent by the PIN pad, if any
         */
        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return String.format("[%s] %s", NOTIFICATION_ID, message);
        }
    }
}
