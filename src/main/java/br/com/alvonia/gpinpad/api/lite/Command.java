/*
 * Builds command packets, sends them over a Connection and turns the replies into Response
 * objects. A subclass supplies its packet data through getCLRDATA, and send writes it. A
 * non-blocking command then reads its reply at once; a blocking one registers itself as the
 * connection's lock owner and returns null, so its reply is read later through readResponse. The
 * nested Builder checks field values against length and character-range rules and caches the built
 * data until reset. AbecsBuilder puts a header and up to three length-prefixed parameter blocks
 * into one packet, keeping both block and packet size limits.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    /**
     * Besides naming the command, readResponse compares this id with a reply's id to decide
     * whether to release the connection lock.
     */
    private final String id;
    /**
     * When true, send leaves the reply unread and holds the connection lock instead; a timeout
     * while reading is then tolerated rather than rethrown.
     */
    private final boolean blocking;

    public Command(String id, boolean blocking) {
        this.id = id;
        this.blocking = blocking;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isBlocking() {
        return this.blocking;
    }

    /**
     * The packet is always sent first. A blocking command records itself as lock owner only after
     * the send succeeds, so a failed send leaves the connection unlocked.
     */
    public Response send(Connection conn) throws IOException {
        conn.sendPacket(this.getCLRDATA());
        if (this.isBlocking()) {
            conn.setLockCmd(this);
            return null;
        }
        return this.readResponse(conn);
    }

    /**
     * Only the command that holds the lock, or any command while none holds it, may read. A null
     * packet gives a null result. The lock is released once the reply id matches this command's id
     * or is "ERR", and "NTM" replies come back wrapped as notifications.
     */
    protected Response readResponse(Connection conn) throws IOException {
        Command owner = conn.getLockCmd();
        if (owner != null && owner != this) {
            throw new IllegalStateException(String.format("Connection was locked by another command instance (%s)",
                    owner.getId()));
        }
        try {
            AbecsBuffer buffer = conn.readPacket();
            System.out.println("Buffer" + buffer);
            Response response = (buffer != null) ? new Response(this, buffer) : null;

            // Other replies, such as notifications, leave a blocking command's lock in place, so
            // the caller can keep reading until the final reply arrives.
            boolean unlock = this.isBlocking() && response != null &&
                    Utils.equalsAny(response.getId(), new String[] {this.getId(), "ERR"});

            if (unlock) {
                conn.release();
            }

            if(response != null && response.getId().equals("NTM")){
                return new Response.Notification(response);
            }

            return response;
        }catch (TimeoutException e){
            if(!this.isBlocking()){
                throw e;
            }
            return null;
        }
    }

    @Override
    public String toString() {
        return String.format("[%s]", this.getId());
    }

    /**
     * Supplies the bytes that send writes to the connection.
     */
    protected abstract AbecsBuffer getCLRDATA();

    /**
     * Once getCLRDATA has built the packet data it is cached in clrdata. Later property changes
     * are then refused until reset clears the cache.
     */
    static abstract class Builder {
        private static final byte[] EMPTY_RAW = new byte[0];

        AbecsBuffer clrdata;

        /**
         * A null value is checked as an empty string. Length is counted in ISO-8859-1 bytes. Each
         * byte must fall in RANGE_A, or be a carriage return when includeCR is set.
         * Utils.getInvalidIndex returns -1 when every byte passes.
         */
        public static void validateA(int fieldMaxLen, String value, boolean includeCR)
                throws IllegalArgumentException {
            if (value == null) {
                value = "";
            }
            final byte[] buf = value.getBytes(StandardCharsets.ISO_8859_1);

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            if (buf.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }
                throw new IllegalArgumentException(
                        String.format("Invalid value length: %d (max: %d)",
                                buf.length, fieldMaxLen));
            }
            int index = Utils.getInvalidIndex(buf, includeCR
                    ? new Utils.UByteRange[] {AbecsBuffer.RANGE_A, new Utils.UByteRange('\r')}
                    : new Utils.UByteRange[] {AbecsBuffer.RANGE_A});
            if (index != -1) {
                throw new IllegalArgumentException(String.format(
                        "Invalid char (0x%02X) at index %d", buf[index], index));
            }
        }

        public static void validateA(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateA(fieldMaxLen, value, false);
        }

        /**
         * Same checks as validateA, but bytes must fall in RANGE_S, with the carriage return again
         * allowed only when includeCR is set.
         */
        public static void validateS(int fieldMaxLen, String value, boolean includeCR)
                throws IllegalArgumentException {
            if (value == null) {
                value = "";
            }
            final byte[] buf = value.getBytes(StandardCharsets.ISO_8859_1);
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            if (buf.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }
                throw new IllegalArgumentException(
                        String.format("Invalid value length: %d (max: %d)",
                                buf.length, fieldMaxLen));
            }
            int index = Utils.getInvalidIndex(buf, includeCR
                    ? new Utils.UByteRange[] {AbecsBuffer.RANGE_S, new Utils.UByteRange('\r')}
                    : new Utils.UByteRange[] {AbecsBuffer.RANGE_S});
            if (index != -1) {
                throw new IllegalArgumentException(String.format(
                        "Invalid char (0x%02X) at index %d", buf[index], index));
            }
        }

        public static void validateS(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateS(fieldMaxLen, value, false);
        }

        /**
         * Checks a numeric field given as text: null counts as empty, length is at most
         * fieldMaxLen bytes, and every byte must lie in RANGE_N.
         */
        public static void validateN(int fieldMaxLen, String value) throws IllegalArgumentException {
            if (value == null) {
                value = "";
            }
            final byte[] buf = value.getBytes(StandardCharsets.ISO_8859_1);
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            if (buf.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }
                throw new IllegalArgumentException(
                        String.format("Invalid value length: %d (max: %d)",
                                buf.length, fieldMaxLen));
            }
            int index = Utils.getInvalidIndex(buf, AbecsBuffer.RANGE_N);
            if (index != -1) {
                throw new IllegalArgumentException(String.format(
                        "Invalid char (0x%02X) at index %d", buf[index], index));
            }
        }

        /**
         * Checks a numeric field given as a number. For widths of 18 or less the range is 0 up to
         * fieldMaxLen nines; for example, width 3 gives max 999, so 1000 fails. Eighteen nines
         * still fits in a long, which is why 18 is the cut-off.
         */
        public static void validateN(int fieldMaxLen, long value) throws IllegalArgumentException,
                UnsupportedOperationException {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            if (fieldMaxLen <= 18) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }
                String maxValue = Utils.repeat('9', fieldMaxLen);
                long max = maxValue.isEmpty() ? 0 : new BigInteger(maxValue).longValue();
                long min = 0;
                if (value < min || value > max) {
                    throw new IllegalArgumentException(
                            String.format("Invalid value: %d (min: %d, max: %d)",
                                    value, min, max));
                }
            } else {
                // For wider fields, negative values are refused as invalid, and values above
                // eighteen nines are reported as unsupported.
                if (value < 0) {
                    throw new IllegalArgumentException(
                            String.format("Invalid value: %d (min: 0)", value));
                }
                if (value > 999999999999999999L) {
                    throw new UnsupportedOperationException(
                            String.format("Unsupported validation (fieldMaxLen: %d, value: %d)",
                                    fieldMaxLen, value));
                }
            }
        }

        /**
         * Here fieldMaxLen counts hex characters, not bytes, so both it and the value length must
         * be even. Width 4 accepts "0A1F" but rejects "0A1" for odd length. Characters are checked
         * against HEX_RANGES, and the failing byte is masked with 0xFF so it prints as unsigned.
         */
        public static void validateH(int fieldMaxLen, String value) throws IllegalArgumentException {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            if (value == null) {
                value = "";
            }
            if (fieldMaxLen % 2 != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            }
            if (value.length() % 2 != 0) {
                throw new IllegalArgumentException("Value length is not even");
            }
            if (value.length() > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }
                throw new IllegalArgumentException(
                        String.format("Invalid value length: %d (max: %d)",
                                value.length(), fieldMaxLen));
            }
            final byte[] buf = value.getBytes(StandardCharsets.US_ASCII);
            int index = Utils.getInvalidIndex(buf, AbecsBuffer.HEX_RANGES);
            if (index != -1) {
                throw new IllegalArgumentException(String.format(
                        "Invalid char (0x%02X) at index %d", buf[index] & 0xFF, index));
            }
        }

        /**
         * For raw bytes, each byte stands for two hex characters, so the limit is fieldMaxLen / 2.
         * Width 8 allows up to 4 bytes, and a null array counts as empty.
         */
        public static void validateH(int fieldMaxLen, byte[] data) throws IllegalArgumentException {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            if (fieldMaxLen % 2 != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            }
            if (data == null) {
                data = EMPTY_RAW;
            }
            if (data.length > fieldMaxLen / 2) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }
                throw new IllegalArgumentException(
                        String.format("Invalid data length: %d (max: %d)",
                                data.length, fieldMaxLen / 2));
            }
        }

        /**
         * A null value passes without any range check. Otherwise the value must lie between 0 and
         * the largest unsigned number that fits in fieldMaxLen bytes.
         */
        public static void validateX(int fieldMaxLen, BigInteger value) throws IllegalArgumentException {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            if (value == null) {
                return;
            }
            if (fieldMaxLen >= 268435455) {
                throw new UnsupportedOperationException(
                        String.format("Unsupported validation (fieldMaxLen: %d)", fieldMaxLen));
            }
            if (fieldMaxLen == 0) {
                throw new IllegalArgumentException("Field does not accept data");
            }
            BigInteger min = BigInteger.ZERO;
            // Largest unsigned value that fits in fieldMaxLen bytes
            BigInteger max = new BigInteger("2").pow(fieldMaxLen * 8).subtract(new BigInteger("1"));
            if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new IllegalArgumentException(
                        String.format("Invalid value: %d (min: 0, max: %d)", value, max));
            }
        }

        /**
         * The long is turned into a BigInteger through its decimal text, so a negative long fails
         * the min check of the overload above.
         */
        public static void validateX(int fieldMaxLen, long value) throws IllegalArgumentException {
            validateX(fieldMaxLen, new BigInteger(Long.toString(value)));
        }

        public static void validateB(int fieldMaxLen, byte[] data) {
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }
            if (data == null) {
                data = EMPTY_RAW;
            }
            if (data.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }
                throw new IllegalArgumentException(
                        String.format("Invalid data length: %d (max: %d)",
                                data.length, fieldMaxLen));
            }
        }

        /**
         * Takes a binary field of fieldMaxLen bytes written as hex text; a 3-byte field accepts up
         * to 6 hex characters.
         */
        public static void validateB(int fieldMaxLen, String value) {
            validateH(fieldMaxLen * 2, value);
        }

        /**
         * The caller passes whether the property is still unset; false is refused before the
         * setter runs. Any RuntimeException from the setter becomes an IllegalArgumentException.
         * With property "amount" and message "Invalid value", the text becomes "amount: invalid
         * value".
         */
        protected final void setProperty(boolean unset, Setter setter, String propertyName)
                throws IllegalStateException, IllegalArgumentException {
            if (this.clrdata != null) {
                throw new IllegalStateException("Command already built");
            }
            String prefix = "";
            if (!unset) {
                throw new IllegalStateException(String.format("Property already set%s",
                        propertyName != null && !propertyName.isEmpty()
                                ? String.format(": %s", propertyName) : prefix));
            }
            try {
                setter.set();
            } catch (RuntimeException e) {
                if (propertyName != null && !propertyName.isEmpty()) {
                    prefix = String.format("%s: ", propertyName);
                }
                String message = e.getMessage();
                // Lower-case the first letter when the message follows a property name
                throw new IllegalArgumentException(String.format("%s%s", prefix,
                        !prefix.isEmpty() && message != null && !message.isEmpty()
                                ? Character.toLowerCase(message.charAt(0)) + message.substring(1)
                                : message));
            }
        }

        protected final void setProperty(boolean unset, Setter setter)
                throws IllegalStateException, IllegalArgumentException {
            setProperty(unset, setter, null);
        }

        /**
         * Builds on first call and then returns the same cached buffer until reset. A subclass
         * returning null from buildCLRDATA gets a RuntimeException rather than a null packet.
         */
        public final AbecsBuffer getCLRDATA() {
            if (this.clrdata == null) {
                this.clrdata = this.buildCLRDATA();
                if (this.clrdata == null) {
                    throw new RuntimeException("Bad implementation. buildCLRDATA() shall not return null");
                }
            }
            return this.clrdata;
        }

        /**
         * Clears the cache so the next getCLRDATA call rebuilds from the current properties, and
         * setProperty accepts changes again.
         */
        protected void reset() {
            this.clrdata = null;
        }

        protected abstract AbecsBuffer buildCLRDATA();

        /**
         * Holds one property assignment for setProperty, which runs it only while the builder is
         * unbuilt and the property is unset.
         */
        public interface Setter {
            void set();
        }
    }

    public static final class AbecsBuilder {
        private static final int MAX_BLK_LEN = 999;
        private static final int MAX_BLK_NUM = 3;
        /**
         * The command id is written into this 6-byte buffer at construction, and build copies it
         * to the front of every packet.
         */
        private final AbecsBuffer header = new AbecsBuffer(6);
        /**
         * Blocks fill in list order, and each one becomes a length-prefixed block in build.
         */
        private final List<AbecsBuffer> cmdBlkList = new ArrayList<>();
        private final String cmdId;


        /**
         * Any failure while writing cmdId into the header is rethrown as IllegalArgumentException
         * with the id in its message.
         */
        public AbecsBuilder(int sequence, String cmdId) {
            if (cmdId == null) {
                throw new IllegalArgumentException("CMD_ID cannot be null");
            }
            try {
                this.header.writeA(sequence, cmdId);
                this.cmdId = cmdId;
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException("Invalid cmdId: " + cmdId, ex);
            }
        }

        /**
         * Copies the header from an existing packet and reads the id. The finally block restores
         * the buffer's marked state, so the caller sees it unchanged even if reading fails.
         */
        AbecsBuilder(AbecsBuffer buffer) {
            Buffer.State st = buffer.mark();
            try {
                this.header.write(buffer);
                this.cmdId = buffer.readA(3);
            } finally {
                buffer.reset(st);
            }
        }


        /**
         * First fit across at most three blocks of 999 bytes, each created only when the search
         * reaches it. Four bytes are reserved beyond the parameter data. For a 10-byte parameter,
         * 14 bytes are needed; if block 0 has only 9 free, block 1 is created and used. Data above
         * 995 bytes would not fit even an empty block.
         */
        private AbecsBuffer getCmdBlk(int neededSize) {
            if (neededSize > 995) {
                throw new IllegalArgumentException("Parameter length is too big");
            }
            neededSize += 4;
            AbecsBuffer cmdBlk = null;
            for (int i = 0; i < 3; ++i) {
                if (this.cmdBlkList.size() == i) {
                    this.cmdBlkList.add(new AbecsBuffer(999));
                }
                cmdBlk = this.cmdBlkList.get(i);
                if (cmdBlk.availableWrite() >= neededSize) break;
                cmdBlk = null;
            }
            if (cmdBlk == null) {
                throw new OverflowException("No more CMD_BLK available");
            }
            return cmdBlk;
        }

        /**
         * Starts at 3 and adds 3 plus the filled size of each block. Two blocks holding 10 and 20
         * bytes give 3 + 13 + 23 = 39.
         */
        private int getCurrentPacketSize() {
            int size = 3;
            for (AbecsBuffer cmdBlk : this.cmdBlkList) {
                size += 3 + cmdBlk.availableRead();
            }
            return size;
        }

        public String getId() {
            return this.cmdId;
        }

        /**
         * The block is chosen before the packet-wide limit of 2049 is checked. If that check fails
         * and the chosen block is still empty, the last block is removed before throwing, so build
         * does not emit an empty block.
         */
        public AbecsBuilder addParameter(Parameter param) {
            AbecsBuffer cmdBlk = this.getCmdBlk(param.getParamData().availableRead());
            if (this.getCurrentPacketSize() + param.getParamData().availableRead() +
                    4 > 2049) {
                if (cmdBlk.availableRead() == 0) {
                    this.cmdBlkList.remove(this.cmdBlkList.size() - 1);
                }
                throw new OverflowException("Maximum packet size exceeded");
            }
            cmdBlk.writeParameter(param);
            return this;
        }

        /**
         * Each block is written after its length as a three-position N field; for example, a
         * 25-byte block is preceded by its length 25. Calling build again yields a new packet with
         * the same content.
         */
        public AbecsBuffer build() {
            AbecsBuffer packet = new AbecsBuffer();
            packet.write(this.header);
            for (AbecsBuffer cmdBlk : this.cmdBlkList) {
                packet.writeN(3, cmdBlk.availableRead());
                packet.write(cmdBlk);
            }
            return packet;
        }
    }
}
