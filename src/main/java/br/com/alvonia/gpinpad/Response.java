/*
 * Parses a response frame: a 3-character identifier, a 3-digit status code, then the rest kept as
 * a separate payload buffer. Subclasses are built from an already parsed Response through the copy
 * constructor, which shares that payload buffer. AbecsResponse splits the payload into parameters
 * grouped by ID, and Notification reads a length-prefixed message. When parsing succeeds or
 * rejects a non-OK payload, the source buffer's read position is restored to where it started.
 */
package br.com.alvonia.gpinpad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A base class for all response messages.
 */
public class Response
{
    public static final String NOTIFICATION_ID = "NTM";
    public static final String ERROR_ID = "ERR";

    /**
     * Known status codes. fromCode returns null for any code not listed, such as 1 or 2, and
     * toString then prints the number instead of a name.
     */
    public enum Status
    {
        OK(0),
        NOSEC(3),
        F1(4),
        F2(5),
        F3(6),
        F4(7),
        BACKSP(8),
        ERRPKTSEC(9),
        INVCALL(10),
        INVPARM(11),
        TIMEOUT(12),
        CANCEL(13),
        MANDAT(19),
        TABVERDIF(20),
        TABERR(21),
        INTERR(40),
        MCDATAERR(41),
        ERRKEY(42),
        NOCARD(43),
        PINBUSY(44),
        RSPOVRFL(45),
        ERRCRYPT(46),
        NOSAM(51),
        DUMBCARD(60),
        ERRCARD(61),
        CARDINVALIDAT(67),
        CARDPROBLEMS(68),
        CARDINVDATA(69),
        CARDAPPNAV(70),
        CARDAPPNAUT(71),
        ERRFALLBACK(76),
        INVAMOUNT(77),
        ERRMAXAID(78),
        CARDBLOCKED(79),
        CTLSMULTIPLE(80),
        CTLSCOMMERR(81),
        CTLSINVALIDAT(82),
        CTLSPROBLEMS(83),
        CTLSAPPNAV(84),
        CTLSAPPNAUT(85),
        CTLSEXTCVM(86),
        CTLSIFCHG(87),
        MFNFOUND(100),
        MFERRFMT(101),
        MFERR(102);


        private static final Map<Integer, Status> STATUS_MAP = new HashMap<>();

        public static Status fromCode(int code)
        {
            return STATUS_MAP.get(code);
        }

        static
        {
            for (Status status : Status.values())
            {
                STATUS_MAP.put(status.getCode(), status);
            }
        }

        private final int code;

        Status(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }


    private final Command command;
    private final String id;
    private final int statusCode;
    private final Status status;
    private final AbecsBuffer data;

    /**
     * Shallow copy: the payload buffer object is shared, so readers mark and reset it to leave its
     * position for others.
     */
    protected Response(Response response)
    {
        this.command = response.command;
        this.data = response.data;
        this.id = response.id;
        this.statusCode = response.statusCode;
        this.status = response.status;
    }

    Response(Command command, AbecsBuffer buffer)
    {
        this.command = command;

        final AbecsBuffer.State cleanupState = buffer.mark();

        this.id = buffer.readA(3);
        this.statusCode = buffer.readN(3).intValue();
        this.status = Status.fromCode(this.statusCode);
        // Any status other than OK must come with no payload, including an unknown code whose
        // status is null. Extra bytes are a protocol error.
        if (this.status != Status.OK)
        {
            if (buffer.availableRead() > 0)
            {
                buffer.reset(cleanupState);
                throw new ProtocolException("%s: Identified response payload with RSP_STAT == %d", id, statusCode);
            }
        }

        // Copies the remaining bytes into a new buffer, then rewinds the source so the caller's
        // buffer position is unchanged.
        this.data = new AbecsBuffer(buffer.readBytes(), false);
        buffer.reset(cleanupState);
    }

    public Command getCommand()
    {
        return command;
    }

    public final String getId()
    {
        return id;
    }

    public final Status getStatus()
    {
        return status;
    }

    public final int getStatusCode()
    {
        return statusCode;
    }

    protected final AbecsBuffer getPayloadData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        if (status != null)
        {
            return String.format("[%s] RSP_STAT: ST_%s", getId(), status.name());
        }
        else
        {
            return String.format("[%s] RSP_STAT: %d", getId(), getStatusCode());
        }
    }

    public static class AbecsResponse extends Response
    {
        /**
         * Shared empty read-only list returned for IDs with no parameters, so callers never get
         * null.
         */
        private static final List<Parameter> EMPTY_PARAM_LIST = Collections.unmodifiableList(new ArrayList<Parameter>(1));

        private final Map<Integer, List<Parameter>> parameters;

        AbecsResponse(Response response, boolean abortOnFailedParsing)
        {
            super(response);

            // Notification and error frames, and frames with any non-OK status, get an empty map
            // instead of parsed parameters.
            if (!Utils.equalsAny(response.getId(), NOTIFICATION_ID, ERROR_ID) && (response.getStatusCode() == Response.Status.OK.getCode()))
            {
                this.parameters = Parameter.readParameters(response.getPayloadData(), true, abortOnFailedParsing);
            }
            else
            {
                this.parameters = new HashMap<>();
            }
        }

        public AbecsResponse(Response response)
        {
            this(response, false);
        }

        protected final List<Parameter> getParameters(int paramId)
        {
            final List<Parameter> list = parameters.get(paramId);
            return (list == null) ? EMPTY_PARAM_LIST : Collections.unmodifiableList(list);
        }

        /**
         * The cast to the caller's expected type is unchecked here. A mismatch shows up as a
         * ClassCastException where the result is used.
         */
        protected final <P extends Parameter> P getFirstParameter(int paramId)
        {
            final List<Parameter> list = parameters.get(paramId);
            return ((list != null) && !list.isEmpty()) ? ((P) list.get(0)) : null;
        }

        /**
         * Flattens the map's per-ID lists into one sequence, moving to the next list when the
         * current one runs out.
         */
        protected final Iterator<Parameter> getIterator()
        {
            return new Iterator<Parameter>()
            {
                final Iterator<Map.Entry<Integer, List<Parameter>>> mapIt = AbecsResponse.this.parameters.entrySet().iterator();
                Iterator<Parameter> listIt;

                {
                    if (mapIt.hasNext())
                    {
                        this.listIt = mapIt.next().getValue().iterator();
                    }
                    else
                    {
                        this.listIt = null;
                    }
                }

                @Override
                public boolean hasNext()
                {
                    if (listIt == null)
                    {
                        return false;
                    }
                    else if (listIt.hasNext())
                    {
                        return true;
                    }
                    else if (!mapIt.hasNext())
                    {
                        return false;
                    }
                    else
                    {
                        listIt = mapIt.next().getValue().iterator();
                        return listIt.hasNext();
                    }
                }

                @Override
                public Parameter next()
                {
                    if (listIt == null)
                    {
                        throw new NoSuchElementException();
                    }

                    try
                    {
                        return listIt.next();
                    }
                    catch (NoSuchElementException nse)
                    {
                        listIt = mapIt.next().getValue().iterator();
                        return listIt.next();
                    }
                }
            };
        }
    }

    public static final class Notification extends Response
    {
        private final String message;

        public Notification(Response response)
        {
            super(response);

            if (!response.getId().equals(Response.NOTIFICATION_ID))
            {
                throw new IllegalArgumentException("Response is not a notification");
            }

            final AbecsBuffer payloadData = response.getPayloadData();
            final AbecsBuffer.State cleanupState = payloadData.mark();

            try
            {
                // The payload is a 3-digit length followed by that many characters. The finally
                // reset leaves the shared payload buffer's position unchanged, even if reading
                // fails.
                this.message = payloadData.readS(payloadData.readN(3).intValue());
            }
            finally
            {
                payloadData.reset(cleanupState);
            }
        }

        public String getMessage()
        {
            return message;
        }

        @Override
        public String toString()
        {
            return String.format("[%s] %s", Response.NOTIFICATION_ID, message);
        }
    }
}
