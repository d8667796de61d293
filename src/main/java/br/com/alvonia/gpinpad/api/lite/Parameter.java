/*
 * Parses, builds and serializes PINPAD parameters, each stored on the wire as a 2-byte id, a
 * 2-byte length and that many data bytes. readParameters walks blocks that start with a 3-digit
 * length and hands each record to readParameter. readParameter builds a raw Parameter and, if a
 * factory is registered for its id in the shared locked map, returns the factory's typed object
 * instead. The nested subclasses either wrap a raw parameter, checking and decoding its payload,
 * or encode typed values into a fresh buffer that writeInto serializes. Subclasses share the raw
 * parameter's buffer and restore its mark after each read, so the data length seen later is the
 * full payload.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * <p>Wrapper para parâmetros ABECS trafegados entre host e PINPAD.</p>
 *
 * <p>Instâncias desta classe representam parâmetros cujo ID não tem uma {@link Factory} registrada.</p>
 */
public class Parameter {

    /**
     * Minimum parameter id.
     */
    static final int MIN_ID = 0x0000;
    /**
     * Maximum parameter id.
     */
    static final int MAX_ID = 0xffff;
    /**
     * Maximum parameter capacity.
     */
    public static final int MAX_CAPACITY = 995;

    /**
     * Map with all registered factories.
     *
     * @see #registerParamFactory(int, Factory)
     */
    private static final Map<Integer, Factory> FACTORY_MAP = new HashMap<>();
    /**
     * Checks if the default factories should be registered in the registry.
     */
    private static boolean registerDefaultFactories = true;

    /**
     * Registers the default factories.
     */
    private static void registerDefaultFactories() {
        synchronized(FACTORY_MAP) { /* As this operation is done only once, it wouldn't hurt to check it every time */
            // Only the first caller finds the flag set; it is cleared under the map's lock so
            // concurrent callers in registration and reading agree on it.
            if(registerDefaultFactories) {
                registerDefaultFactories = false;
            }
        }
    }

    /**
     * Registers a factory for the given parameter id.
     */
    private static void _registerParamFactory(int paramId, Factory factory) {
        // The containment check and the put share one lock, so two threads registering the same id
        // cannot both succeed; the loser gets an IllegalStateException such as "A factory for id
        // 16 (0x0010) is already registered".
        synchronized(FACTORY_MAP) {
            if(FACTORY_MAP.containsKey(paramId)) {
                throw new IllegalStateException(String.format("A factory for id %d (0x%04x) is already registered", paramId, paramId));
            }

            FACTORY_MAP.put(paramId, factory);
        }
    }

    /**
     * <p>Registra uma factory para instanciar parâmetros com o ID informado.</p>
     *
     * @param paramId ID ABECS do parâmetro.
     * @param factory Factory à ser atribuída para instanciar parâmetros com este ID.
     */
    public static void registerParamFactory(int paramId, Factory factory) {
        // Ids must fit in 16 bits (0 to 0xffff) because writeInto encodes them in two bytes.
        if(paramId < MIN_ID || paramId > MAX_ID) {
            throw new IllegalArgumentException("Invalid id: " + paramId);
        }
        if(factory == null) {
            throw new IllegalArgumentException("Factory cannot be null");
        }

        // The one-time default step runs before the caller's factory enters the map, the same
        // order readParameter uses before a lookup.
        registerDefaultFactories();
        _registerParamFactory(paramId, factory);
    }

    /**
     * Carries the raw parameter whose bytes were already consumed from the source buffer, so
     * readParameters can either skip it by its length or rethrow the factory's original exception.
     */
    static final class InvalidParameterException extends ProtocolException {

        final Parameter invalidRawParameter;

        InvalidParameterException(Parameter invalidRawParameter, Throwable cause) {
            super(cause);
            this.invalidRawParameter = invalidRawParameter;
        }
    }

    /**
     * Interface para factories de parâmetros.
     */
    public interface Factory {

        /**
         * Instancia um parâmetro raiz.
         *
         * @param rootParameter Parâmetro raiz, parâmetro tag-length-value genérico sem muito tratamento.
         * @return Parâmetro instanciado.
         * @throws RuntimeException Em casos de erros na instanciação. Habitualmente, são passados os próprios erros
         *                          lançados por construtores ({@link IllegalArgumentException IllegalArgumentException}
         *                          por exemplo).
         */
        Parameter getInstance(Parameter rootParameter);
    }

    /**
     * The cast to P is unchecked; the caller chooses P, and a mismatch shows up as a
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    static <P extends Parameter> P readParameter(AbecsBuffer src) {
        // Marked so that failures while reading the header or bytes, or while building the raw
        // Parameter, leave src at the start of the record.
        final Buffer.State initState = src.mark();

        try {
            // Both the id and the data length are 2-byte fields read with readX; the length then
            // sets how many payload bytes are taken.
            final int id = src.readX(2).intValue();
            final byte[] paramBytes = src.readBytes(src.readX(2).intValue());
            final Parameter parameter = new Parameter(id, paramBytes);

            registerDefaultFactories();

            final Factory factory;

            // Only the lookup is locked; getInstance runs outside the lock, so a slow factory does
            // not block registration.
            synchronized(FACTORY_MAP) {
                factory = FACTORY_MAP.get(id);
            }
            if(factory == null) {
                return (P) parameter;
            } else {
                try {
                    return (P) factory.getInstance(parameter);
                } catch(RuntimeException cause) {
                    // No reset here: the record stays consumed, which is what lets readParameters
                    // skip past a parameter its factory rejected.
                    throw new InvalidParameterException(parameter, cause);
                }
            }
        } catch(InvalidParameterException cause) {
            // Rethrown ahead of the generic catch so that a factory failure does not rewind the
            // buffer.
            throw cause;
        } catch (RuntimeException cause) {
            // Any other runtime failure, for example a truncated buffer or an id or length out of
            // range, rewinds src to the mark.
            src.reset(initState);
            throw cause;
        }
    }

    /**
     * Returns parameters grouped by id in the order each id first appears; duplicates of an id are
     * kept in arrival order in its list. When reset is true the buffer is rewound afterwards even
     * on success, so callers can peek without consuming. When ignoreError is true, records
     * rejected by their factory are dropped but still counted against the block length.
     */
    static Map<Integer, List<Parameter>> readParameters(AbecsBuffer src, boolean reset, boolean ignoreError) {
        // With reset false no mark is taken, so a failure leaves src positioned wherever reading
        // stopped.
        final Buffer.State initState = reset ? src.mark() : null;
        final Map<Integer, List<Parameter>> paramListMap = new LinkedHashMap<>();

        try {
            // The buffer may hold several blocks back to back; each is read fully before the next
            // length is read.
            while(src.availableRead() > 0) {
                // Block length is 3 numeric digits, covering the 4-byte header plus data of every
                // record in the block.
                int dataLen = src.readN(3).intValue();

                while(dataLen > 0) {
                    Parameter parameter;

                    try {
                        parameter = readParameter(src);
                        // Grouping uses the id of the object returned, which matches the raw
                        // record id when a factory keeps it.
                        List<Parameter> params = paramListMap.get(parameter.getId());

                        if(params == null) {
                            paramListMap.put(parameter.getId(), params = new ArrayList<>());
                        }
                        params.add(parameter);
                    } catch(InvalidParameterException cause) {
                        if(ignoreError) {
                            parameter = cause.invalidRawParameter; /* skipped, only its length is consumed */
                        } else {
                            // Only RuntimeExceptions are wrapped by readParameter, so unwrapping
                            // restores the factory's own exception type for the caller.
                            throw (RuntimeException) cause.getCause();
                        }
                    }
                    // Each record costs its 4 header bytes plus its payload; e.g. a block of
                    // length 022 with payloads of 6 and 8 bytes goes 22 → 12 → 0. The payload
                    // count stays whole because the shown subclasses reset their mark after
                    // reading.
                    dataLen -= 4 + parameter.getParamData().availableRead();
                }
            }

            return paramListMap;
        } finally {
            if(initState != null) {
                src.reset(initState);
            }
        }
    }

    /**
     * 16-bit parameter id, checked against MIN_ID and MAX_ID by every constructor that does not
     * copy it from another parameter.
     */
    private final int id;
    /**
     * Payload buffer; subclasses built from a raw parameter hold this same object, not a copy.
     */
    private final AbecsBuffer paramData;

    /**
     * Builds the raw form used by readParameter; a bad id raises ProtocolException, while null or
     * oversized data raises IllegalArgumentException.
     */
    Parameter(int id, byte[] paramData) {
        if(id < MIN_ID || id > MAX_ID) {
            throw new ProtocolException("Invalid id: 0x%04x", id);
        }
        if(paramData == null) {
            throw new IllegalArgumentException("Parameter data cannot be null");
        }
        if(paramData.length > MAX_CAPACITY) {
            throw new IllegalArgumentException("Data is too big");
        }

        this.id = id;
        // The array is handed to AbecsBuffer together with a false flag; reads start at its first
        // byte.
        this.paramData = new AbecsBuffer(paramData, false);
    }

    /**
     * Shares the raw parameter's buffer first, then rejects it if its id is not the one the
     * subclass handles.
     */
    Parameter(int expectedId, Parameter parameter) {
        this(parameter);

        if(expectedId != parameter.getId()) {
            throw new ProtocolException("Unexpected ID: 0x%04x", parameter.getId());
        }
    }

    /**
     * Copies the id and the buffer reference, so reads and marks on either object act on the same
     * data.
     */
    protected Parameter(Parameter parameter) {
        if(parameter == null) {
            throw new IllegalArgumentException("Missing raw parameter");
        }

        this.id = parameter.id;
        this.paramData = parameter.paramData;
    }

    /**
     * Empty parameter sized to the largest allowed payload of 995 bytes.
     */
    protected Parameter(int id) throws ProtocolException {
        this(id, MAX_CAPACITY);
    }

    /**
     * Creates an empty buffer of the given capacity that callers fill afterwards; capacities above
     * 995 raise ProtocolException.
     */
    protected Parameter(int paramId, int maxParamLength) {
        if(paramId < MIN_ID || paramId > MAX_ID) {
            throw new ProtocolException("Invalid id: 0x%04x", paramId);
        }
        if(maxParamLength > MAX_CAPACITY) {
            throw new ProtocolException("Maximum capacity for a parameter exceeded");
        }

        this.id = paramId;
        this.paramData = new AbecsBuffer(maxParamLength);
    }

    public final int getId() {
        return this.id;
    }

    protected final AbecsBuffer getParamData() {
        return this.paramData;
    }

    /**
     * Writes header and payload in wire order; if any write fails, dest is rewound so no partial
     * record remains.
     */
    final void writeInto(AbecsBuffer dest) {
        final Buffer.State initState = dest.mark();

        try {
            // Ids up to 0xffff fit the 16 bits of a short; ids above 0x7fff become negative shorts
            // with the same bit pattern.
            dest.writeX(2, (short)this.id);
            // The length written is what is still readable in the payload, so it must be called
            // while the payload is unread.
            dest.writeX(2, this.paramData.availableRead());
            dest.write(this.paramData);
        } catch(RuntimeException cause) {
            dest.reset(initState);
            throw cause;
        }
    }

    /**
     * Holds a text payload decoded once at construction; equality and hashing use only the decoded
     * text and the runtime class, not the id.
     */
    public static class StringParameter extends Parameter {

        /**
         * Selects which AbecsBuffer text codec reads and writes a field: A, S or numeric N.
         */
        enum StringType {

            /**
             * ASCII
             */
            A,

            S,

            /**
             * Sempre numérico.
             */
            N;

            /**
             * The alpha flag is passed to the A and S writers only; numeric fields ignore it.
             */
            private void writeField(AbecsBuffer dest, int fieldLen, String value, boolean alpha) {
                switch(this) {
                    case A:
                        dest.writeA(fieldLen, value, alpha);
                        break;
                    case S:
                        dest.writeS(fieldLen, value, alpha);
                        break;
                    case N:
                        dest.writeN(fieldLen, value);
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported string type: " + name());
                }
            }

            private void writeField(AbecsBuffer dest, int fieldLen, String value) {
                writeField(dest, fieldLen, value, false);
            }

            /**
             * The trim flag applies to A and S fields; numeric fields are always read untrimmed.
             */
            private String readField(AbecsBuffer src, int fieldLen, boolean trim) {
                switch(this) {
                    case A:
                        return src.readA(fieldLen, trim);
                    case S:
                        return src.readS(fieldLen, trim);
                    case N:
                        return src.readN(fieldLen, false);
                    default:
                        throw new UnsupportedOperationException("Unsupported string type: " + name());
                }
            }

            private String readField(AbecsBuffer src, int fieldLen) {
                return readField(src, fieldLen, false);
            }
        }

        /**
         * Null counts as empty. The message depends on the bounds: fixed length gives "expected",
         * a zero minimum gives "max", otherwise both; e.g. min 0, max 8 and a 10-char value give
         * "Invalid value length: 10 (max: 8)".
         */
        static void checkValueLength(String value, int fieldMinLen, int fieldMaxLen) {
            value = value == null ? "" : value;
            if(value.length() < fieldMinLen || value.length() > fieldMaxLen) {
                if(fieldMinLen == fieldMaxLen) {
                    throw new IllegalArgumentException(String.format("Invalid value length: %d (expected: %d)", value.length(), fieldMaxLen));
                } else if(fieldMinLen == 0) {
                    throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", value.length(), fieldMaxLen));
                } else {
                    throw new IllegalArgumentException(String.format("Invalid value length: %d (min: %d, max: %d)", value.length(), fieldMinLen, fieldMaxLen));
                }
            }
        }

        private final String value;

        /**
         * Decodes without removing spaces.
         */
        StringParameter(Parameter parameter, int expectedId, StringType stringType, int minFieldLen, int maxFieldLen) {
            this(parameter, expectedId, stringType, minFieldLen, maxFieldLen, false);
        }

        StringParameter(Parameter parameter, int expectedId, StringType stringType, int minFieldLen, int maxFieldLen, boolean removeSpaces) {
            // The id is checked against expectedId before the range check below, because the super
            // call must come first.
            super(expectedId, parameter);
            if(expectedId < MIN_ID || expectedId > MAX_ID) {
                throw new ProtocolException("Expected ID is out of range: 0x%04x", expectedId);
            }
            if(minFieldLen < 0) {
                throw new IllegalArgumentException("Negative minimum length");
            }
            if(maxFieldLen < 0) {
                throw new IllegalArgumentException("Negative maximum length");
            }
            if(minFieldLen > maxFieldLen) {
                throw new IllegalArgumentException("Minimum length is greater than maximum one");
            }

            final AbecsBuffer parameterData = getParamData();
            final Buffer.State initState = parameterData.mark();
            // Fixed-size fields read exactly that length; variable fields read the whole payload,
            // e.g. min 1 and max 20 with 7 bytes reads 7.
            final int fieldLen = minFieldLen == maxFieldLen ? maxFieldLen : parameterData.availableRead();

            // Same message scheme as checkValueLength, but for the received data and raised as
            // ProtocolException.
            if(getParamData().availableRead() < minFieldLen || getParamData().availableRead() > maxFieldLen) {
                if(minFieldLen == maxFieldLen) {
                    throw new ProtocolException("Invalid data length: %d (expected: %d)", parameterData.availableRead(), maxFieldLen);
                } else if(minFieldLen == 0) {
                    throw new ProtocolException("Invalid data length: %d (max: %d)", parameterData.availableRead(), maxFieldLen);
                } else {
                    throw new ProtocolException("Invalid data length: %d (min: %d, max: %d)", parameterData.availableRead(), minFieldLen, maxFieldLen);
                }
            }

            try {
                this.value = stringType.readField(parameterData, fieldLen, removeSpaces);
            } finally {
                // Rewinding keeps the full payload readable for writeInto and for readParameters'
                // length accounting.
                parameterData.reset(initState);
            }
        }

        StringParameter(int id, StringType stringType, int fieldLen, String value) {
            this(id, stringType, fieldLen, value, false);
        }

        /**
         * A fieldLen of -1 sizes the buffer to the value itself; e.g. "ABC" gives a capacity and
         * field of 3. Any other negative is rejected, but only after the super call has run.
         */
        StringParameter(int id, StringType stringType, int fieldLen, String value, boolean alpha) {
            super(id, (fieldLen < 0 ? (value == null ? 0 : value.length()) : fieldLen));
            if(fieldLen < 0 && fieldLen != -1) {
                throw new IllegalArgumentException("Invalid fieldLen: " + fieldLen);
            }

            value = value == null ? "" : value;

            // Values shorter than a fixed field are passed to the writer with the full field
            // length, which decides any padding.
            if(fieldLen < 0 || value.length() <= fieldLen) {
                try {
                    stringType.writeField(getParamData(), (fieldLen < 0 ? value.length() : fieldLen), value, alpha);
                } catch(ProtocolException cause) {
                    // Encoding errors from the codec, such as bad characters, are reported as
                    // argument errors with the same message.
                    throw new IllegalArgumentException(cause.getMessage());
                }
            } else {
                throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", value.length(), fieldLen));
            }

            // Stores the value as given, null replaced by "", not as padded in the buffer.
            this.value = value;
        }

        @Override
        public final String toString() {
            // A carriage return becomes a backslash followed by r, so "A\rB" prints as A\rB on one
            // line.
            return this.value.replaceAll(Pattern.quote("\r"), "\\\\r"); /* Escape the carriage return symbol */
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;
            StringParameter that = (StringParameter) o;
            return Objects.equals(this.value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.value);
        }
    }

    /**
     * Fixed 100-character A field where each position holds one status character.
     */
    public static class KeyMapParameter extends StringParameter {

        static final int FIELD_LEN = 100;

        KeyMapParameter(int id, String value) {
            super(id, StringType.A, FIELD_LEN, value);
        }

        KeyMapParameter(int expectedId, Parameter parameter) {
            super(parameter, expectedId, StringType.A, FIELD_LEN, FIELD_LEN);
        }

        /**
         * Position 100 passes the check, but since the value holds at most 100 characters it
         * yields null, as does any position past the value's end.
         */
        public final KeyStatus getKeyStatus(int index) {
            if(index < 0 || index > FIELD_LEN) {
                throw new IllegalArgumentException("Invalid position: " + index);
            }

            final String value = toString();

            // Reads from toString(), where each carriage return appears as two characters;
            // characters other than 0, 1 and 2 map to null.
            return value.length() < index + 1 ? null : KeyStatus.getInstance(value.charAt(index));
        }

        public enum KeyStatus {
            NOT_FOUND('0'), FOUND('1'), NOT_SUPPORTED('2');

            /**
             * Reverse lookup from status character to constant, filled once when the enum loads.
             */
            private static final Map<Character, KeyStatus> MAP = new HashMap<>();

            static  {
                for(KeyStatus keyStatus : values()) {
                    MAP.put(keyStatus.character, keyStatus);
                }
            }

            static KeyStatus getInstance(char c) {
                return MAP.get(c);
            }

            private final char character;

            private KeyStatus(char c) {
                this.character = c;
            }
        }
    }

    /**
     * Covers a block of 100 consecutive ids starting at baseId; the index is the offset of the id
     * within that block.
     */
    public static class RangedParameter extends Parameter {

        static final int MAX_INDEX = 99;
        private final int baseId;

        RangedParameter(int baseId, Parameter parameter) {
            super(parameter);

            if(baseId < MIN_ID) { /* the following if statement needs this */
                throw new ProtocolException("baseId cannot be negative");
            }
            // E.g. baseId 0x1000 accepts 0x1000 to 0x1063; 0x1005 gives index 5.
            if(getId() < baseId || getId() > baseId + MAX_INDEX) {
                throw new ProtocolException("Unexpected ID: 0x%04x", getId());
            }

            this.baseId = baseId;
        }

        RangedParameter(int baseId, int index, int fieldLen) {
            // The sum is range-checked by the super constructor before index is checked, so a bad
            // index can surface as an invalid-id error.
            super(baseId + index, fieldLen);

            if(baseId < MIN_ID) {
                throw new ProtocolException("baseId cannot be negative");
            }
            if(index < 0 || index > MAX_INDEX) {
                throw new ProtocolException("Invalid index (min: 0, max: %d, passed: %d)", MAX_INDEX, index);
            }

            this.baseId = baseId;
        }

        public final int getIndex() {
            return getId() - this.baseId;
        }
    }

    public static class KsnRangedParameter extends RangedParameter {

        /**
         * Fixed 10-byte payload written right after allocation.
         */
        KsnRangedParameter(int baseId, int index, byte[] ksn) {
            super(baseId, index, KsnParameter.KSN_SIZE);

            if(ksn.length != KsnParameter.KSN_SIZE) {
                throw new ProtocolException("Invalid KSN length (expected: %d, passed: %d)", KsnParameter.KSN_SIZE, ksn.length);
            }

            getParamData().write(ksn);
        }

        KsnRangedParameter(int baseId, Parameter parameter) {
            super(baseId, parameter);
        }

        /**
         * Returns the whole payload and rewinds, so repeated calls and writeInto still see all 10
         * bytes.
         */
        public final byte[] getKsn() {
            final Buffer.State initState = getParamData().mark();

            try {
                return getParamData().readBytes();
            } finally {
                getParamData().reset(initState);
            }
        }

        @Override
        public final String toString() {
            return String.format("index: %d, KSN: %s", getIndex(), Utils.Hex.toHex(getKsn()));
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;
            KsnRangedParameter that = (KsnRangedParameter) o;
            return getIndex() == that.getIndex() && Arrays.equals(getKsn(), that.getKsn());
        }

        @Override
        public int hashCode() {
            // Combines index and KSN bytes, matching equals, which compares exactly those two.
            return Objects.hash(getIndex()) * 31 + Arrays.hashCode(getKsn());
        }
    }

    /**
     * Amount held as exactly 12 numeric digits, from 0 to 999999999999; ordering and equality use
     * only the amount, not the id.
     */
    public static class AmountParameter extends Parameter implements Comparable<AmountParameter> {

        final long amount;

        AmountParameter(int paramId, Parameter parameter) {
            super(parameter);

            if(getId() != paramId) {
                throw new ProtocolException("Unexpected ID: 0x%04X (expected: 0x%04X)", getId(), paramId);
            }

            final AbecsBuffer paramData = getParamData();
            final Buffer.State initState = paramData.mark();

            // The length is checked before reading so that short or long payloads fail with
            // ProtocolException instead of a codec error.
            if(paramData.availableRead() != 12) {
                throw new ProtocolException("Invalid data length: %d (expected: 12)", paramData.availableRead());
            }

            try {
                // The mark taken above is restored in finally so the payload stays whole.
                this.amount = paramData.readN(12).longValue();
            } finally {
                paramData.reset(initState);
            }
        }

        AmountParameter(int paramId, long amount) {
            super(paramId, 12);

            // The bounds are the values 12 numeric digits can hold.
            if(amount < 0) {
                throw new IllegalArgumentException("Negative amount");
            } else if(amount > 999999999999L) {
                throw new IllegalArgumentException("Amount is too big");
            }

            this.amount = amount;
            // Written as a 12-digit numeric field, e.g. 1500 becomes the digits 000000001500.
            getParamData().writeN(12, amount);
        }

        public final long getAmount() {
            return this.amount;
        }

        @Override
        public final String toString() {
            return String.valueOf(this.amount);
        }

        @Override
        public final boolean equals(Object o) {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;
            AmountParameter that = (AmountParameter) o;
            return this.amount == that.amount;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.amount);
        }

        @Override
        public int compareTo(AmountParameter o) {
            return Long.compare(this.amount, o.amount);
        }
    }

    /**
     * Holds opaque bytes whose length must stay within given bounds; equality, hashing and
     * toString all use a copy read from the payload.
     */
    public static class RawDataParameter extends Parameter {

        /**
         * The bounds are checked after the id check, and length errors use the same fixed, max or
         * min-and-max messages as the string checks.
         */
        RawDataParameter(int paramId, Parameter parameter, int minDataLen, int maxDataLen) {
            super(paramId, parameter);

            if(minDataLen < 0) {
                throw new IllegalArgumentException("minSize: negative value");
            }
            if(maxDataLen < 0) {
                throw new IllegalArgumentException("maxSize: negative value");
            }
            if(minDataLen > maxDataLen) {
                throw new IllegalArgumentException("minSize > maxSize");
            }

            final int paramLen = getParamData().availableRead();

            if(paramLen < minDataLen || paramLen > maxDataLen) {
                if(minDataLen == maxDataLen) {
                    throw new ProtocolException("Invalid data size: %d (expected: %d)", paramLen, minDataLen);
                } else if(minDataLen == 0) {
                    throw new ProtocolException("Invalid data size: %d (max: %d)", paramLen, maxDataLen);
                } else {
                    throw new ProtocolException("Invalid data size: %d (min: %d, max: %d)", paramLen, minDataLen, maxDataLen);
                }
            }
        }

        /**
         * A null array passes 0 as the length here and is then rejected by the delegate.
         */
        RawDataParameter(int paramId, byte[] paramData, int minDataLen, int maxDataLen) {
            this(paramId, paramData, 0, (paramData == null ? 0 : paramData.length), minDataLen, maxDataLen);
        }

        /**
         * Hex text is decoded by Utils.Hex.fromHex before the same checks as the byte form.
         */
        RawDataParameter(int paramId, String paramHexData, int minDataLen, int maxDataLen) {
            this(paramId, Utils.Hex.fromHex(paramHexData), minDataLen, maxDataLen);
        }

        RawDataParameter(int paramId, byte[] paramData, int dataOffset, int dataLen, int minDataLen, int maxDataLen) {
            // Capacity is the maximum length, so a maximum above 995 fails with ProtocolException
            // before the arguments are checked.
            super(paramId, maxDataLen);
            if(paramData == null) {
                throw new IllegalArgumentException("Data cannot be null");
            }

            if(dataOffset < 0) {
                throw new IllegalArgumentException("dataOffset: negative value");
            }
            if(dataLen < 0) {
                throw new IllegalArgumentException("dataLen: negative value");
            }
            // The offset and length must lie inside the array; the slice is then checked against
            // the bounds.
            if(dataOffset + dataLen > paramData.length) {
                throw new ArrayIndexOutOfBoundsException();
            }

            if(minDataLen < 0) {
                throw new IllegalArgumentException("minSize: negative value");
            }
            if(maxDataLen < 0) {
                throw new IllegalArgumentException("maxSize: negative value");
            }
            if(minDataLen > maxDataLen) {
                throw new IllegalArgumentException("minSize > maxSize");
            }

            if(dataLen < minDataLen || dataLen > maxDataLen) {
                if(minDataLen == maxDataLen) {
                    throw new IllegalArgumentException(String.format("Invalid data size: %d (expected: %d)", dataLen, minDataLen));
                } else if(minDataLen == 0) {
                    throw new IllegalArgumentException(String.format("Invalid data size: %d (max: %d)", dataLen, maxDataLen));
                } else {
                    throw new IllegalArgumentException(String.format("Invalid data size: %d (min: %d, max: %d)", dataLen, minDataLen, maxDataLen));
                }
            }

            // Only the slice is written, e.g. offset 2 and length 4 copy bytes 2 to 5.
            getParamData().write(paramData, dataOffset, dataLen);
        }

        /**
         * Reads all payload bytes and rewinds, so the payload stays whole for later calls.
         */
        public final byte[] getData() {
            final Buffer data = getParamData();
            final Buffer.State initState = data.mark();

            try {
                return data.readBytes();
            } finally {
                data.reset(initState);
            }
        }

        public final int getDataLength() {
            return getParamData().availableRead();
        }

        @Override
        public final String toString() {
            return Utils.Hex.toHex(getData());
        }

        @Override
        public final boolean equals(Object o) {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;
            RawDataParameter that = (RawDataParameter) o;
            return Arrays.equals(getData(), that.getData());
        }

        @Override
        public final int hashCode() {
            return Arrays.hashCode(getData());
        }
    }

    /**
     * Raw data fixed at exactly 10 bytes, from received data, a byte array or hex text.
     */
    public static class KsnParameter extends RawDataParameter {

        static final int KSN_SIZE = 10;

        KsnParameter(int paramId, Parameter parameter) {
            super(paramId, parameter, KSN_SIZE, KSN_SIZE);
        }

        KsnParameter(int paramId, byte[] ksnData) {
            super(paramId, ksnData, KSN_SIZE, KSN_SIZE);
        }

        KsnParameter(int paramId, String ksn) {
            super(paramId, ksn, KSN_SIZE, KSN_SIZE);
        }
    }

    /**
     * Time of day or duration as HHMMSS; durations allow hours up to 99, while times of day stop
     * at 23.
     */
    public static class TimeParameter extends Parameter implements Comparable<TimeParameter> {

        static final int TIME_LENGTH = 6;

        /**
         * Checks digits first, then length 6, then each field, and returns the ASCII bytes to
         * write. E.g. "246000" fails with "Invalid hour: 24" unless duration is true, and "126100"
         * fails on the minute.
         */
        static byte[] validate(String time, boolean duration) {
            if(time == null || time.isEmpty()) {
                throw new IllegalArgumentException("Null/Empty timestamp");
            }

            final byte[] bytes = time.getBytes(StandardCharsets.US_ASCII);
            // The first byte outside AbecsBuffer.RANGE_N is reported with its hex value and index.
            final int invalidCharOffset = Utils.getInvalidIndex(bytes, AbecsBuffer.RANGE_N);

            if(invalidCharOffset != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", bytes[invalidCharOffset] & 0xff, invalidCharOffset));
            }
            if(time.length() != TIME_LENGTH) {
                throw new IllegalArgumentException(String.format("Invalid time length: %d (expected: %d)", time.length(), TIME_LENGTH));
            }

            // The field name and text are updated before each parse so the catch below can name
            // the part that failed.
            String timeField = "";
            String timeValue = "";

            try {
                timeField = "hour";
                timeValue = time.substring(0, 2);
                // Thrown as NumberFormatException to reuse the single catch that builds the
                // message.
                if(Integer.parseInt(timeValue) > 23 && !duration) {
                    throw new NumberFormatException();
                }

                timeField = "minute";
                timeValue = time.substring(2, 4);
                if(Integer.parseInt(timeValue) > 59) {
                    throw new NumberFormatException();
                }

                timeField = "second";
                timeValue = time.substring(4, 6);
                if(Integer.parseInt(timeValue) > 59) {
                    throw new NumberFormatException();
                }

                return bytes;
            } catch(NumberFormatException cause) {
                throw new IllegalArgumentException(String.format("Invalid %s: %s", timeField, timeValue));
            }
        }

        final int hour;
        final int minute;
        final int second;
        final boolean isDuration;

        TimeParameter(int id, boolean isDuration, Parameter parameter) {
            super(id, parameter);
            final AbecsBuffer paramData = getParamData();
            final Buffer.State initState = paramData.mark();

            if(paramData.availableRead() != TIME_LENGTH) {
                throw new ProtocolException("Invalid data length: %d (expected: %d)", paramData.availableRead(), TIME_LENGTH);
            }

            try {
                // The numeric read drops leading zeros, so formatting to 6 digits restores them,
                // e.g. 93000 becomes "093000".
                final String time = String.format("%06d", paramData.readN(TIME_LENGTH).intValue());

                validate(time, isDuration);
                this.hour = Integer.parseInt(time.substring(0, 2));
                this.minute = Integer.parseInt(time.substring(2, 4));
                this.second = Integer.parseInt(time.substring(4, 6));
                this.isDuration = isDuration;
            } catch(NumberFormatException cause) {
                throw new ProtocolException("Invalid payload data");
            } catch(IllegalArgumentException cause) {
                // Validation errors from received data are reported as ProtocolException with the
                // same message.
                throw new ProtocolException(cause.getMessage());
            } finally {
                paramData.reset(initState);
            }
        }

        /**
         * Validates before writing; validate rejects null, so the parse calls below only see 6
         * digits.
         */
        TimeParameter(int id, boolean isDuration, String time) {
            super(id, TIME_LENGTH);

            final byte[] bytes = validate(time, isDuration);

            getParamData().write(bytes);
            this.hour = Integer.parseInt(time.substring(0, 2));
            this.minute = Integer.parseInt(time.substring(2, 4));
            this.second = Integer.parseInt(time.substring(4, 6));
            this.isDuration = isDuration;
        }

        /**
         * The range checks run before the call to validate, so an hour of 100 or more fails here
         * instead of being formatted to 3 digits.
         */
        TimeParameter(int id, boolean isDuration, int hour, int minute, int second) {
            super(id, TIME_LENGTH);
            if(hour < 0 || (hour > 23 && !isDuration) || hour > 99) {
                throw new IllegalArgumentException("Invalid hour: " + hour);
            }
            if(minute < 0 || minute > 59) {
                throw new IllegalArgumentException("Invalid minute: " + minute);
            }
            if(second < 0 || second > 59) {
                throw new IllegalArgumentException("Invalid second: " + second);
            }

            final byte[] bytes = validate(String.format("%02d%02d%02d", hour, minute, second), isDuration);

            getParamData().write(bytes);
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            this.isDuration = isDuration;
        }

        TimeParameter(int id) {
            super(id, TIME_LENGTH);

            // Uses the current time in the default time zone, read once.
            final Calendar calendar = Calendar.getInstance();

            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minute = calendar.get(Calendar.MINUTE);
            this.second = calendar.get(Calendar.SECOND);
            this.isDuration = false;

            // Formatted from the same reading as the fields, so the payload and getters agree.
            final byte[] bytes = validate(String.format("%02d%02d%02d", this.hour, this.minute, this.second), false);

            getParamData().write(bytes);
        }

        /**
         * Always 6 digits, zero-padded, e.g. 9:05:03 gives "090503".
         */
        public String getTime() {
            return String.format("%02d%02d%02d", this.hour, this.minute, this.second);
        }

        public final int getHour() {
            return this.hour;
        }

        public final int getMinute() {
            return this.minute;
        }

        public final int getSecond() {
            return second;
        }

        final boolean isDuration() {
            return this.isDuration;
        }

        @Override
        public final String toString() {
            return getTime();
        }

        @Override
        public final boolean equals(Object o) {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;
            TimeParameter that = (TimeParameter) o;
            // The duration flag is not compared, so a time and a duration with the same digits are
            // equal.
            return this.hour == that.hour && this.minute == that.minute && this.second == that.second;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.hour, this.minute, this.second);
        }

        @Override
        public final int compareTo(TimeParameter o) {
            // Fixed-width HHMMSS compared as integers orders by time, e.g. 093000 < 101500.
            return Integer.compare(
                    Integer.parseInt(getTime()),
                    Integer.parseInt(o.getTime()));
        }
    }

    /**
     * Date as YYMMDD with a two-digit year; ordering and equality use year, month and day only.
     */
    public static class DateParameter extends Parameter implements Comparable<DateParameter> {

        static final int DATE_LENGTH = 6;

        /**
         * Checks digits and length 6, then month 1-12 and day 1-31, then the day against the
         * month; field errors name the field, and day-versus-month errors report the whole date.
         */
        static byte[] validate(String date) {
            if(date == null || date.isEmpty()) {
                throw new IllegalArgumentException("Null/Empty date");
            }

            final byte[] bytes = date.getBytes(StandardCharsets.US_ASCII);
            final int invalidCharOffset = Utils.getInvalidIndex(bytes, AbecsBuffer.RANGE_N);

            if(invalidCharOffset != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", bytes[invalidCharOffset] & 0xff, invalidCharOffset));
            }
            if(date.length() != DATE_LENGTH) {
                throw new IllegalArgumentException(String.format("Invalid date length: %d (expected: %d)", date.length(), DATE_LENGTH));
            }

            // The year always parses because only digits reach this point, so the name is always
            // set before a failure is reported.
            String dateField = null;
            String dateValue = "";
            final int year;
            final int month;
            final int day;

            try {
                dateField = "year";
                dateValue = date.substring(0, 2);
                year = Integer.parseInt(dateValue);

                dateField = "month";
                dateValue = date.substring(2, 4);
                month = Integer.parseInt(dateValue);
                if(month < 1 || month > 12) {
                    throw new NumberFormatException();
                }

                dateField = "day";
                dateValue = date.substring(4, 6);
                day = Integer.parseInt(dateValue);
                if(day < 1 || day > 31) {
                    throw new NumberFormatException();
                }
            } catch(NumberFormatException cause) {
                throw new IllegalArgumentException(String.format("Invalid %s: %s", dateField, dateValue));
            }
            try {
                // With a two-digit year, "240229" passes, "230229" fails, and "000229" passes
                // because 0 is a multiple of 4.
                if(month == 2) {
                    if(day > 29) {
                        throw new IllegalArgumentException();
                    } else if(day == 29) {
                        if(year % 4 != 0) { /* 29th of February requires a year that is a multiple of 4 */
                            throw new IllegalArgumentException();
                        }
                    }
                } else if((month == 4 || month == 6 || month == 9 || month == 11) && day > 30){
                    throw new IllegalArgumentException();
                }

                return bytes;
            } catch(RuntimeException cause) {
                throw new IllegalArgumentException("Invalid date: " + date);
            }
        }

        final int year;
        final int month;
        final int day;

        DateParameter(int id, Parameter parameter) {
            super(id, parameter);
            final AbecsBuffer paramData = getParamData();
            final Buffer.State initState = paramData.mark();

            if(paramData.availableRead() != DATE_LENGTH) {
                throw new ProtocolException("Invalid data length: %d (expected: %d)", paramData.availableRead(), DATE_LENGTH);
            }

            try {
                // Leading zeros are restored as for times, e.g. 50101 becomes "050101".
                final String date = String.format("%06d", paramData.readN(DATE_LENGTH).intValue());

                validate(date);
                this.year = Integer.parseInt(date.substring(0, 2));
                this.month = Integer.parseInt(date.substring(2, 4));
                this.day = Integer.parseInt(date.substring(4, 6));
            } catch(NumberFormatException cause) {
                throw new ProtocolException("Invalid payload data");
            } catch(IllegalArgumentException cause) {
                throw new ProtocolException(cause.getMessage());
            } finally {
                paramData.reset(initState);
            }
        }

        DateParameter(int id, String date) {
            super(id, DATE_LENGTH);

            final byte[] bytes = validate(date);

            getParamData().write(bytes);
            this.year = Integer.parseInt(date.substring(0, 2));
            this.month = Integer.parseInt(date.substring(2, 4));
            this.day = Integer.parseInt(date.substring(4, 6));
        }

        /**
         * Fields are range-checked first so formatting always gives 6 digits; validate then checks
         * the day against the month.
         */
        DateParameter(int id, int year, int month, int day) {
            super(id, DATE_LENGTH);
            if(year < 0 || year > 99) {
                throw new IllegalArgumentException("Invalid year: " + year);
            }
            if(month <= 0 || month > 12) {
                throw new IllegalArgumentException("Invalid month: " + month);
            }
            if(day <= 0 || day > 31) {
                throw new IllegalArgumentException("Invalid day: " + day);
            }

            final byte[] bytes = validate(String.format("%02d%02d%02d", year, month, day));

            getParamData().write(bytes);
            this.year = year;
            this.month = month;
            this.day = day;
        }

        DateParameter(int id) {
            super(id, DATE_LENGTH);

            final Calendar calendar = Calendar.getInstance();

            // Keeps only the last two digits of the year, e.g. 2024 becomes 24.
            this.year = calendar.get(Calendar.YEAR) % 100;
            this.month = calendar.get(Calendar.MONTH) + 1; /* 0-based internally */
            this.day = calendar.get(Calendar.DAY_OF_MONTH);

            final byte[] bytes = validate(String.format("%02d%02d%02d", this.year, this.month, this.day));

            getParamData().write(bytes);
        }

        public final String getDate() {
            return String.format("%02d%02d%02d", this.year, this.month, this.day);
        }

        public final int getYear() {
            return this.year;
        }

        public final int getMonth() {
            return this.month;
        }

        public final int getDay() {
            return this.day;
        }

        @Override
        public final String toString() {
            return getDate();
        }

        @Override
        public final boolean equals(Object o) {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;
            DateParameter that = (DateParameter) o;
            return this.year == that.year && this.month == that.month && this.day == that.day;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.year, this.month, this.day);
        }

        @Override
        public final int compareTo(DateParameter o) {
            // Fixed-width YYMMDD compared as integers orders by date within a century, e.g. 231231
            // < 240101.
            return Integer.compare(
                    Integer.parseInt(getDate()),
                    Integer.parseInt(o.getDate()));
        }
    }
}
