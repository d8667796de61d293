package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the concept of "Command" as stated in the ABECS manual.
 * <p><blockquote>
 * It can be defined as a valid communication transaction: it starts with a CMD_ID,
 * a Pinpad processing phase that is initialized by ICL (host) and results in a response.
 * </blockquote></p>
 */
public abstract class Command {
    
    private final String id;
    private final boolean blocking;
    
    /**
     * Must be used by child implementations of {@link Command}.
     * @param id the Command ID
     * @param blocking The {@link #isBlocking() blocking} property. When a command blocks the pinpad,
     * the connection will be locked until the pinpad sends a response packet, and a read timeout
     * results in {@code null} instead of a {@link TimeoutException}.
     */
    public Command(String id, boolean blocking) {
        this.id = id;
        this.blocking = blocking;
    }
    
    /**
     * Gets the Command ID.
     */
    public final String getId() {
        return id;
    }
    
    /**
     * The "blocking" status of this Command.
     * @return whether the {@link Connection#readPacket() readPacket()} method blocks until
     * the pinpad sends a response packet.
     */
    public final boolean isBlocking() {
        return blocking;
    }
    
    public Response send(Connection con) throws IOException {
        con.sendPacket(getCLRDATA());
        
        // A blocking command returns no response here. It locks the connection to this instance,
        // and the caller must later call readResponse on this same object. The packet is sent
        // before the lock is set, so a send that throws leaves the connection unlocked.
        if (isBlocking()) {
            con.setLockCmd(this);
            return null;
        }
        
        return readResponse(con);
    }
    
    /**
     * Reads a response packet from the specified connection. The command will only have effect if
     * it is already sent through the specified connection and a packet is expected.<br/>
     * When the {@link Command#isBlocking() blocking} status is not set, this method will be automatically
     * called by the {@link #send(Connection)} method.
     * @param con the connection through which the pinpad is communicating with the host
     * @return A {@link Response} or a {@link Response.Notification Notification}, or {@code null}
     * in case of timeout.
     */
    protected Response readResponse(Connection con) throws IOException {
        // Only the command holding the lock may read. If another instance reads, it could consume
        // the response meant for the locked command.
        Command lockCmd = con.getLockCmd();
        if (lockCmd != null && lockCmd != this) {
            throw new IllegalStateException(
                    String.format("Connection was locked by another command instance (%s)", lockCmd.getId()));
        }
        
        try {
            Response response = new Response(this, con.readPacket());
            
            // checks if received packet ID matches this command
            if (!response.getId().equals(getId())) {
                // NTM and ERR are accepted under any CMD_ID. Every other mismatched RSP_ID is a
                // protocol violation.
                switch (response.getId()) {
                case "NTM": // notification
                case "ERR": // error response
                    break;
                default:
                    throw new ProtocolException("(%s) Unexpected RSP_ID: %s", getId(), response.getId());
                }
            }
            
            // finishes locked connection when a response was received (except in case of NTM)
            boolean isResponse = Utils.equalsAny(response.getId(), new String[] {getId(), "ERR"});
            // An NTM is an intermediate notification, so the lock stays in place and the caller
            // keeps reading. Only the final response or an ERR releases the connection.
            if (isBlocking() && isResponse)
                con.release();
            
            // special response types
            if (response.getId().equals("NTM"))
                return new Response.Notification(response);
            return response;
        } catch (TimeoutException ex) {
            // For a blocking command, a timeout is reported as null, so the caller can poll again
            // while the pinpad is still processing. A non-blocking command sees the exception.
            if (isBlocking())
                return null;
            else
                throw ex;
        }
    }
    
    @Override
    public String toString() {
        return String.format("[%s]", getId());
    }
    
    /**
     * Gets the <i>CLRDATA</i> field for this command.
     * @return An {@link AbecsBuffer} with all data to be sent
     */
    protected abstract AbecsBuffer getCLRDATA();
    
    /**
     * Abstract class for creating command builders.
     */
    @SuppressWarnings("javadoc")
    static abstract class Builder {
        private static final byte[] EMPTY_RAW = new byte[0];
        
        public static void validateA(int fieldMaxLen, String value, boolean allowCR) throws IllegalArgumentException {
            // validates and converts value
            if (value == null)
                value = "";
            // A null value is validated as empty. ISO-8859-1 gives one byte per character, so the
            // length limit counts bytes.
            byte[] src = value.getBytes(StandardCharsets.ISO_8859_1);
            
            // field length validation
            if (fieldMaxLen < 0)
                throw new IllegalArgumentException("Negative field maximum length");
            if (src.length > fieldMaxLen) {
                if (fieldMaxLen == 0)
                    throw new IllegalArgumentException("Field does not accept data");
                else
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", src.length, fieldMaxLen));
            }
            
            // content validation
            int invalidIndex;
            // When allowCR is set, CR (0x0D) is accepted in addition to RANGE_A.
            if (allowCR)
                invalidIndex = Utils.getInvalidIndex(src, new Utils.UByteRange[] {AbecsBuffer.RANGE_A, new Utils.UByteRange(0x0D)});
            else
                invalidIndex = Utils.getInvalidIndex(src, new Utils.UByteRange[] {AbecsBuffer.RANGE_A});
            if (invalidIndex != -1)
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", src[invalidIndex], invalidIndex));
        }
        
        public static void validateA(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateA(fieldMaxLen, value, false);
        }
        
        public static void validateS(int fieldMaxLen, String value, boolean allowCR) throws IllegalArgumentException {
            // validates and converts value
            if (value == null)
                value = "";
            byte[] src = value.getBytes(StandardCharsets.ISO_8859_1);
            
            // field length validation
            if (fieldMaxLen < 0)
                throw new IllegalArgumentException("Negative field maximum length");
            if (src.length > fieldMaxLen) {
                if (fieldMaxLen == 0)
                    throw new IllegalArgumentException("Field does not accept data");
                else
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", src.length, fieldMaxLen));
            }
            
            // content validation
            int invalidIndex;
            // When allowCR is set, CR (0x0D) is accepted in addition to RANGE_S.
            if (allowCR)
                invalidIndex = Utils.getInvalidIndex(src, new Utils.UByteRange[] {AbecsBuffer.RANGE_S, new Utils.UByteRange(0x0D)});
            else
                invalidIndex = Utils.getInvalidIndex(src, new Utils.UByteRange[] {AbecsBuffer.RANGE_S});
            if (invalidIndex != -1)
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", src[invalidIndex], invalidIndex));
        }
        
        public static void validateS(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateS(fieldMaxLen, value, false);
        }
        
        public static void validateN(int fieldMaxLen, String value) throws IllegalArgumentException {
            // validates and converts value
            if (value == null)
                value = "";
            // A null value is validated as empty. The digit check runs on the ISO-8859-1 bytes.
            byte[] src = value.getBytes(StandardCharsets.ISO_8859_1);
            
            // field length validation
            if (fieldMaxLen < 0)
                throw new IllegalArgumentException("Negative field maximum length");
            if (src.length > fieldMaxLen) {
                if (fieldMaxLen == 0)
                    throw new IllegalArgumentException("Field does not accept data");
                else
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", src.length, fieldMaxLen));
            }
            
            // content validation
            final int invalidIndex = Utils.getInvalidIndex(src, AbecsBuffer.RANGE_N);
            if (invalidIndex != -1)
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", src[invalidIndex], invalidIndex));
        }
        
        public static void validateN(int fieldMaxLen, long value) throws IllegalArgumentException, UnsupportedOperationException {
            // field length validation
            if (fieldMaxLen < 0)
                throw new IllegalArgumentException("Negative field maximum length");
            // Eighteen nines is the largest all-nines value that fits in a long (Long.MAX_VALUE
            // has 19 digits). For example, fieldMaxLen 3 gives an allowed range of 0 to 999.
            if (fieldMaxLen <= 18) {
                if (fieldMaxLen == 0)
                    throw new IllegalArgumentException("Field does not accept data");
                long maxValue;
                String tmpStr = Utils.repeat('9', fieldMaxLen);
                if (tmpStr.isEmpty())
                    maxValue = 0;
                else
                    maxValue = new BigInteger(tmpStr).longValue();
                if (value < 0 || value > maxValue)
                    throw new IllegalArgumentException(String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue));
            } else { // fieldMaxLen >= 19
                // From 19 digits on, the field can hold more than a long. Negative values are
                // refused as invalid, and values above 18 nines as unsupported.
                if (value < 0)
                    throw new IllegalArgumentException(String.format("Invalid value: %d (min: 0)", value));
                if (value > 999999999999999999L)
                    throw new UnsupportedOperationException("Unsupported validation"
                            + String.format(" (fieldMaxLen: %d, value: %d)", fieldMaxLen, value));
            }
        }
        
        public static void validateH(int fieldMaxLen, String value) throws IllegalArgumentException {
            // validates and converts value
            if (value == null)
                value = "";
            
            if (fieldMaxLen < 0)
                throw new IllegalArgumentException("Negative field maximum length");
            if (fieldMaxLen % 2 != 0)
                throw new IllegalArgumentException("Field max length is not even");
            // Hex text needs two characters per byte, so an odd length cannot encode whole bytes.
            // Both lengths here count hex characters, not bytes.
            if (value.length() % 2 != 0)
                throw new IllegalArgumentException("Value length is not even");
            if (value.length() > fieldMaxLen) {
                if (fieldMaxLen == 0)
                    throw new IllegalArgumentException("Field does not accept data");
                else
                    throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", value.length(), fieldMaxLen));
            }
            
            // content validation
            byte[] src = value.getBytes(StandardCharsets.US_ASCII);
            // The characters are checked against HEX_RANGES after the length checks, so a wrong
            // length is reported first.
            final int invalidIndex = Utils.getInvalidIndex(src, AbecsBuffer.HEX_RANGES);
            if (invalidIndex != -1)
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", (int) src[invalidIndex] & 0x000000FF, invalidIndex));
        }
        
        public static void validateH(int fieldMaxLen, byte[] value) throws IllegalArgumentException {
            // validates and converts value
            if (fieldMaxLen < 0)
                throw new IllegalArgumentException("Negative field maximum length");
            if (fieldMaxLen % 2 != 0)
                throw new IllegalArgumentException("Field max length is not even");
            
            if (value == null)
                value = EMPTY_RAW;
            // Here the value is raw bytes while fieldMaxLen counts hex characters. For example,
            // fieldMaxLen 16 allows at most 8 bytes.
            if (value.length > fieldMaxLen / 2) {
                if (fieldMaxLen == 0)
                    throw new IllegalArgumentException("Field does not accept data");
                else
                    throw new IllegalArgumentException(
                            String.format("Invalid data length: %d (max: %d)", value.length, fieldMaxLen / 2));
            }
        }
        
        public static void validateX(int fieldMaxLen, BigInteger value) throws IllegalArgumentException {
            // field length validation
            if (fieldMaxLen < 0)
                throw new IllegalArgumentException("Negative field maximum length");
            // A null value skips every check except the negative-length one.
            if (value != null) {
                // The cap keeps fieldMaxLen * 8 within int range. 268435455 * 8 = 2147483640,
                // while 268435456 * 8 would overflow.
                if (fieldMaxLen >= 268435455) {
                    throw new UnsupportedOperationException(
                            String.format("Unsupported validation (fieldMaxLen: %d)", fieldMaxLen));
                } else {
                    if (fieldMaxLen == 0)
                        throw new IllegalArgumentException("Field does not accept data");
                    BigInteger minValue = new BigInteger("0");
                    // The field holds fieldMaxLen raw bytes, so the maximum is 2^(8 * fieldMaxLen)
                    // - 1. For example, 2 bytes allow 0 to 65535.
                    BigInteger maxValue = new BigInteger("2").pow(fieldMaxLen * 8).subtract(new BigInteger("1"));
                    if (value.compareTo(minValue) < 0 || value.compareTo(maxValue) > 0)
                        throw new IllegalArgumentException(String.format("Invalid value: %d (min: %d, max: %d)", value, minValue, maxValue));
                }
            }
        }
        
        public static void validateX(int fieldMaxLen, long value) throws IllegalArgumentException {
            validateX(fieldMaxLen, new BigInteger(Long.toString(value)));
        }
        
        public static void validateB(int fieldBitsLen, byte[] value) {
            // field length validation
            if (fieldBitsLen < 0)
                throw new IllegalArgumentException("Negative field maximum length");
            if (value == null)
                value = EMPTY_RAW;
            // The byte count is compared directly to fieldBitsLen.
            if (value.length > fieldBitsLen) {
                if (fieldBitsLen == 0)
                    throw new IllegalArgumentException("Field does not accept data");
                else
                    throw new IllegalArgumentException(
                            String.format("Invalid data length: %d (max: %d)", value.length, fieldBitsLen));
            }
        }
        
        public static void validateB(int fieldBitsLen, String value) {
            // For a string value, each byte is given as two hex characters. fieldBitsLen 8
            // therefore allows up to 16 characters.
            validateH(fieldBitsLen * 2, value);
        }
        
        /**
         * Interface for adding custom behaviors when setting element values.
         * Intended for sharing methods among the various {@link Command.Builder} implementations.
         */
        public interface Setter {
            
            /**
             * Overrides this method for providing the controlled element setter operation. Any method
             * call inside this method must check its current internal state and throw an
             * {@link IllegalStateException}.
             */
            void set();
            
        }
        
        /** The <i>CLRDATA</i> from this {@link Builder} */
        AbecsBuffer clrdata;
        
        /**
         * Method for implementing {@link #setProperty(boolean, Setter, String) element property setter} behavior.
         * @param initializable Pass {@code true} to allow the property to be set. Pass {@code false} to keep the
         *  property value and throw {@link IllegalStateException}.
         * @param setter A functional interface for providing the custom property setter behavior.
         * @param propertyName The property name to be used in the thrown exception error message (when necessary).
         * @throws IllegalStateException When trying to set a property that is already set or the
         *  <i>CLRDATA</i> was already {@link Builder#getCLRDATA() built}.
         * @throws IllegalArgumentException When the specified {@link Setter setter} throws a {@link RuntimeException}.
         */
        protected final void setProperty(boolean initializable, Setter setter, String propertyName) throws IllegalStateException, IllegalArgumentException {
            // checks if the command was already built
            if (clrdata != null)
                throw new IllegalStateException("Command already built");
            
            // checks if the property is already set
            if (!initializable)
                throw new IllegalStateException(String.format("Property already set%s", (propertyName != null && !propertyName.isEmpty()) ? String.format(": %s", propertyName) : ""));
            
            // calls the setter
            try {
                // Any RuntimeException from the setter is rethrown as IllegalArgumentException.
                // When a property name is given, it becomes the prefix and the first letter of the
                // original message is lowercased. For example, "name" and "Invalid value length: 5
                // (max: 3)" give "name: invalid value length: 5 (max: 3)".
                setter.set();
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException(String.format(
                        "%s%s", (propertyName != null && !propertyName.isEmpty()) ? String.format("%s: ", propertyName) : "",
                        (propertyName != null && !propertyName.isEmpty() && ex.getMessage() != null && !ex.getMessage().isEmpty()) ? Character.toLowerCase(ex.getMessage().charAt(0)) + ex.getMessage().substring(1) : ex.getMessage()));
            }
        }
        
        /**
         * This method is the same as {@link #setProperty(boolean, Setter, String)} except that the
         * property name will not be used in the error message of the thrown exception.
         */
        protected final void setProperty(boolean initializable, Setter setter) throws IllegalStateException, IllegalArgumentException {
            setProperty(initializable, setter, null);
        }
        
        /**
         * Builds the <i>CLRDATA</i> field for the command that this object represents.
         * This method is called by {@link #getCLRDATA()}.
         * @return An {@link AbecsBuffer} with the <i>CLRDATA</i> value
         */
        protected abstract AbecsBuffer buildCLRDATA();
        
        /**
         * Gets the <i>CLRDATA</i> field for the command that this object represents.
         * This method uses the {@link #buildCLRDATA()} method.
         * @return An {@link AbecsBuffer} with the <i>CLRDATA</i> value
         */
        public final AbecsBuffer getCLRDATA() {
            // The CLRDATA is built once and cached. Later calls return the same buffer.
            if (clrdata == null) {
                clrdata = buildCLRDATA();
                if (clrdata == null)
                    throw new RuntimeException("Bad implementation. buildCLRDATA() shall not return null");
            }
            return clrdata;
        }
        
        /**
         * Resets the state of this instance by re-enabling all properties that was set.
         * Intended to be called by overriding methods.
         */
        protected void reset() {
            // Clearing the cache allows properties to be set again. Subclasses that override this
            // method should also call it.
            clrdata = null;
        }
        
    }
    
    /**
     * Builder for the <i>APPDATA</i> field of commands that follow the data structure format
     * described in the manual.
     */
    public static final class AbecsBuilder {
        
        /**
         * A block length is sent as a 3-digit decimal number in build(), so a block can never
         * exceed 999 bytes.
         */
        private static final int MAX_BLK_LEN = 999;
        private static final int MAX_BLK_NUM = 3;
        
        private final AbecsBuffer header = new AbecsBuffer(3 + 3);
        private final List<AbecsBuffer> cmdBlkList = new ArrayList<>();
        private final String cmdId;
        
        /**
         * Creates a new instance from <i>APPDATA</i> marked buffer.
         * @param appdata The <i>APPDATA</i> field for the command being built
         */
        AbecsBuilder(AbecsBuffer appdata) {
            // The mark is restored in finally, so the caller's buffer position is unchanged
            // whether or not reading the header and CMD_ID succeeds.
            Buffer.State state = appdata.mark();
            try {
                this.header.write(appdata);
                this.cmdId = appdata.readA(3);
            } finally {
                appdata.reset(state);
            }
        }
        
        /**
         * Creates a new instance from specified Command Id.
         * @param cmdId The Command Id
         */
        public AbecsBuilder(String cmdId) {
            // The CMD_ID is written as a 3-character A field. A value with the wrong length or
            // content is reported as IllegalArgumentException, with the original exception as
            // cause.
            if (cmdId == null)
                throw new IllegalArgumentException("CMD_ID cannot be null");
            try {
                this.header.writeA(3, cmdId);
                this.cmdId = cmdId;
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException("Invalid cmdId: " + cmdId, ex);
            }
        }
        
        /**
         * Gets a new or an existing command block that has available space to write a parameter with the
         * specified length. When there is no block with free space and the maximum number of blocks wasn't
         * reached, a new block is created on demand.
         * @param paramLen The parameter length the command block must accommodate
         * @return The command block to write the parameter
         * @throws OverflowException When there is no available block to hold the parameter with the specified length
         */
        private AbecsBuffer getCmdBlk(int paramLen) {
            // Each parameter takes 4 bytes in addition to its data, so the largest paramLen is 999
            // - 4 = 995.
            final int writeLen = 4 + paramLen; // 4 bytes for PAR_ID (3 bytes) + PAR_LEN (1 byte)
            
            if (paramLen > (MAX_BLK_LEN - 4))
                throw new IllegalArgumentException("Parameter length is too big");
            
            AbecsBuffer availableCmdBlk = null;
            for (int i = 0; i < MAX_BLK_NUM; i++) {
                AbecsBuffer cmdBlk;
                // Blocks are created lazily, and only when every existing block lacks room. The
                // first block with enough space is used, so a small parameter can fill an earlier
                // block after a large one has opened a new block.
                if (cmdBlkList.size() == i)
                    cmdBlkList.add(cmdBlk = new AbecsBuffer(MAX_BLK_LEN));
                else
                    cmdBlk = cmdBlkList.get(i);
                
                if (cmdBlk.availableWrite() >= writeLen) {
                    availableCmdBlk = cmdBlk;
                    break;
                }
            }
            
            if (availableCmdBlk == null)
                throw new OverflowException("No more CMD_BLK available");
            
            return availableCmdBlk;
        }
        
        /**
         * Gets current packet (APPDATA) size based on the current command blocks.
         */
        private int getCurrentPacketSize() {
            // The packet size is 3 bytes for CMD_ID plus, for each block, a 3-byte length field
            // and its content. For example, one block holding 10 bytes gives 3 + 3 + 10 = 16.
            int packetLen = 3;
            for (AbecsBuffer cmdBlk : cmdBlkList)
                packetLen += 3 + cmdBlk.availableRead();
            return packetLen;
        }
        
        /** Gets the CMD_ID */
        public String getId() {
            return cmdId;
        }
        
        /** Adds a parameter to this command */
        public AbecsBuilder addParameter(Parameter param) {
            // The block is obtained before the size check. Any newly created block is already in
            // the list, so its 3-byte length field is counted by getCurrentPacketSize().
            AbecsBuffer cmdBlk = getCmdBlk(param.getParamData().availableRead());
            
            // checks if there is space available
            if ((getCurrentPacketSize() + param.getParamData().availableRead() + 4) > 2049) {
                if (cmdBlk.availableRead() == 0)
                    cmdBlkList.remove(cmdBlkList.size() - 1);
                throw new OverflowException("Maximum packet size exceeded");
            }
            
            // writes the specified parameter
            cmdBlk.writeParameter(param);
            
            return this;
        }
        
        /** Builds and retrieves the {@link AbecsBuffer buffer} with data from this command (<i>APPDATA</i> field) */
        public AbecsBuffer build() {
            // APPDATA is laid out as the header, followed by each block in order, each block
            // prefixed with its 3-digit length.
            AbecsBuffer appdata = new AbecsBuffer();
            appdata.write(header);
            for (AbecsBuffer cmdBlk : cmdBlkList) {
                appdata.writeN(3, cmdBlk.availableRead());
                appdata.write(cmdBlk);
            }
            return appdata;
        }
        
    }
    
}
