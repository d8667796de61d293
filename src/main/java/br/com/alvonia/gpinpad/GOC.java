package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Command "GOC".
 */
public final class GOC extends Command {
    private static final String ID = "GOC";

    /**
     * Used when GOC_AMOUNT or GOC_CASHBACK is unset at build time.
     */
    private static final long DEFAULT_GOC_AMOUNT = 0L;
    private static final long DEFAULT_GOC_CASHBACK = 0L;
    /**
     * Risk management counts as enabled unless disableRiskMan was called.
     */
    private static final boolean DEFAULT_GOC_RISKMAN = true;

    /**
     * Available methods of PIN block encoding.
     */
    public enum Method {
        @Deprecated MK_WK_DES_PIN(0x00, 8, Type.MK_WK),
        MK_WK_TDES_PIN(0x01, 16, Type.MK_WK),
        /**
         * DUKPT methods have keySize -1; the size is only read for MK_WK methods, whose
         * working-key length is checked.
         */
        @Deprecated DUKPT_DES_PIN(0x02, -1, Type.DUKPT),
        DUKPT_TDES_PIN(0x03, -1, Type.DUKPT);

        static final Map<Integer, Method> MAP;

        static {
            MAP = new HashMap<>();

            // Codes are distinct, so no entry overwrites another; getInstance returns null for any
            // other code.
            for (Method m : Method.values())
                MAP.put(m.code, m);
        }

        /**
         * Gets the {@link Method} associated with the specified code.
         *
         * @param code Method code.
         *
         * @return {@link Method} instance associated with the specified code, or {@code null} if there isn't one.
         */
        public static Method getInstance(int code) { return MAP.get(code); }

        /**
         * {@link Method} types.
         */
        enum Type {
            MK_WK,
            DUKPT
        }

        final int code;
        final int keySize;
        final Type type;

        Method(int code, int keySize, Type type) {
            this.code = code;
            this.keySize = keySize;
            this.type = type;
        }

        /**
         * Gets the code associated with this method.
         *
         * @return Method code.
         */
        public int getCode() { return code; }

        /**
         * DUKPT methods get no block cipher here and yield null, so callers must handle it.
         */
        Utils.BlockCipher getCipher(byte[] key) {
            switch (this) {
            case MK_WK_DES_PIN:
                return new Utils.DES.Key(key);

            case MK_WK_TDES_PIN:
                return new Utils.DESede.Key(key);

            case DUKPT_DES_PIN:
            case DUKPT_TDES_PIN:
                return null;

            default:
                throw new UnsupportedOperationException("Unsupported method: " + name());
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() { return name(); }
    }

    /**
     * Decision types returned by the GOC command.
     */
    public enum Decision {
        APPROVED_OFFLINE(0x00),
        REJECTED(0x01),
        ONLINE_APPROVAL_REQUIRED(0x02);

        static final Map<Integer, Decision> MAP;

        static {
            MAP = new HashMap<>();

            // Codes are distinct, so each maps to exactly one Decision; unknown codes give null.
            for (Decision d : Decision.values())
                MAP.put(d.code, d);
        }

        /**
         * Gets the {@link Decision} associated with the specified code.
         *
         * @param code Decision code.
         *
         * @return {@link Decision} instance associated with the specified code, or {@code null} if there isn't one.
         */
        public static Decision getInstance(int code) { return MAP.get(code); }

        final int code;

        Decision(int code) { this.code = code; }

        /**
         * Gets the code associated with this decision.
         *
         * @return Decision code.
         */
        public int getCode() { return code; }
    }

    Long amount;
    Long cashback;
    Boolean excList;
    Boolean connect;
    Method method;
    Integer keyIdx;
    String wkEnc;
    Boolean riskMan;
    Long floorLimit;
    Integer tpbrs;
    Long tvbrs;
    Integer mtpbrs;
    String acqpr;
    String tags1;
    String tags2;

    final Builder builder = new Builder() {
        @Override
        protected AbecsBuffer buildCLRDATA() {
            // Defaults are written back into the fields, not into locals. After the first build,
            // GOC_RISKMAN, GOC_AMOUNT and GOC_CASHBACK count as set, so their setters then throw
            // IllegalStateException and toString reports the defaulted values.
            if (riskMan == null)
                riskMan = DEFAULT_GOC_RISKMAN;

            if (amount == null)
                amount = DEFAULT_GOC_AMOUNT;
            if (cashback == null)
                cashback = DEFAULT_GOC_CASHBACK;

            // These four have no default and must be set before building.
            if (excList == null)
                throw new IllegalStateException("Missing GOC_EXCLIST");
            if (connect == null)
                throw new IllegalStateException("Missing GOC_CONNECT");
            if (method == null)
                throw new IllegalStateException("Missing GOC_METHOD");
            if (keyIdx == null)
                throw new IllegalStateException("Missing GOC_KEYIDX");

            if (method.type == Method.Type.MK_WK) {
                if (wkEnc == null)
                    throw new IllegalStateException("Missing GOC_WKENC");

                // keySize is in bytes and GOC_WKENC is hex, two characters per byte: MK_WK_DES_PIN
                // needs 16 characters and MK_WK_TDES_PIN needs 32.
                if (wkEnc.length() != 2 * method.keySize) {
                    String err = String.format(
                        "Invalid GOC_WKENC length for method %s: %d (expected: %d)",
                        method,
                        wkEnc.length(),
                        2 * method.keySize
                    );

                    throw new IllegalStateException(err);
                }
            } else if ((wkEnc != null) && (wkEnc.length() != 0)) {
                String err = String.format(
                    "Method %s does not accept GOC_WKENC",
                    method
                );

                throw new IllegalStateException(err);
            }

            AbecsBuffer buf = new AbecsBuffer().writeA(3, ID);

            // The block size counts fields from GOC_AMOUNT through the 3-digit GOC_ACQPR length:
            // 12+12+1+1+1+1+2+32+1+8+2+8+2+3 = 86. GOC_ACQPR adds its own characters on top. The
            // two tag blocks are not counted, since each carries its own size prefix.
            buf.writeN(3, 86 + ((acqpr == null) ? 0 : acqpr.length()));
            buf.writeN(12, amount);
            buf.writeN(12, cashback);
            buf.writeN(1, excList ? 1 : 0);
            buf.writeN(1, connect ? 1 : 0);
            // A one-digit field that is always sent as 0; it is part of the 86 counted above.
            buf.writeN(1, 0);
            buf.writeN(1, method.code);
            buf.writeN(2, keyIdx);

            // The working-key field always takes 32 hex positions. A 32-char key (MK_WK_TDES_PIN)
            // fills it. A 16-char key (MK_WK_DES_PIN) or an empty DUKPT value goes in the first
            // 16, and the second 16 are written from an empty string.
            if ((wkEnc == null) || (wkEnc.length() == 32))
                buf.writeH(32, wkEnc);
            else {
                buf.writeH(16, wkEnc);
                buf.writeH(16, "");
            }

            buf.writeN(1, riskMan ? 1 : 0);

            // With risk management disabled the four fields are still sent, zero-filled, so the
            // layout and the 86 count stay fixed.
            if (riskMan) {
                buf.writeN(8, floorLimit);
                buf.writeN(2, tpbrs);
                buf.writeN(8, tvbrs);
                buf.writeN(2, mtpbrs);
            } else {
                buf.writeN(8, 0);
                buf.writeN(2, 0);
                buf.writeN(8, 0);
                buf.writeN(2, 0);
            }

            String a, t1, t2;

            a = (acqpr == null) ? "" : acqpr;
            t1 = (tags1 == null) ? "" : tags1;
            t2 = (tags2 == null) ? "" : tags2;

            // GOC_ACQPR is sent as a 3-digit length followed by that many characters; an unset
            // value is sent as length 000.
            buf.writeN(3, a.length());
            buf.writeA(a.length(), a);

            // The outer size counts the 3-digit inner count plus the hex text. The inner count is
            // in bytes. For example, tags1 "9F029F03" writes 011, then 004, then the 8 hex
            // characters.
            buf.writeN(3, t1.length() + 3);
            buf.writeN(3, t1.length() / 2);
            buf.writeH(t1.length(), t1);

            // Same layout as GOC_TAGS1: outer size = hex length + 3, inner count = hex length / 2.
            buf.writeN(3, t2.length() + 3);
            buf.writeN(3, t2.length() / 2);
            buf.writeH(t2.length(), t2);

            return buf;
        }
    };

    /**
     * Builds a new {@link GOC} command instance.
     */
    @Deprecated
    public GOC() { super(ID, true); }

    /**
     * Query the value of the command parameter {@code GOC_AMOUNT} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code -1} if it wasn't set.
     */
    public long getAmount() { return (amount == null) ? -1L : amount; }

    /**
     * Sets the command parameter {@code GOC_AMOUNT}.
     *
     * @param amount Transaction total amount, in cents. This parameter represents a numeric value within 0 and
     *               {@code 999 999 999 999} (inclusive).
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setAmount(long amount) throws IllegalStateException {
        // Checked against 12 digits because GOC_AMOUNT is sent as a 12-digit field.
        builder.setProperty(this.amount == null, () -> {
            Builder.validateN(12, amount);
            this.amount = amount;
        }, "GOC_AMOUNT");

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_CASHBACK} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code -1} if it wasn't set.
     */
    public long getCashback() { return (cashback == null) ? -1L : cashback; }

    /**
     * Sets the command parameter {@code GOC_CASHBACK}.
     *
     * @param cashback Transaction cashback amount, in cents. This parameter represents a numeric value within 0 and
     *                 {@code 999 999 999 999} (inclusive).
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setCashback(long cashback) throws IllegalStateException {
        // Same 12-digit width as GOC_AMOUNT.
        builder.setProperty(this.cashback == null, () -> {
            Builder.validateN(12, cashback);
            this.cashback = cashback;
        }, "GOC_CASHBACK");

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_EXCLIST} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code null} if it wasn't set.
     */
    public Boolean isPanBlacklisted() { return excList; }

    /**
     * Sets the command parameter {@code GOC_EXCLIST}.
     *
     * @param blackListed Whether the card PAN is in the exception list.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setPanBlackListed(boolean blackListed) throws IllegalStateException {
        builder.setProperty(
            excList == null,
            () -> excList = blackListed,
            "GOC_EXCLIST"
        );

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_CONNECT} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code null} if it wasn't set.
     */
    public Boolean isConnectionRequired() { return connect; }

    /**
     * Sets the command parameter {@code GOC_CONNECT}.
     *
     * @param required Indicates if the command requires or does not require a connection to the host.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setConnectionRequired(boolean required) throws IllegalStateException {
        builder.setProperty(
            this.connect == null,
            () -> this.connect = required,
            "GOC_CONNECT"
        );

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_METHOD} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code null} if it wasn't set.
     */
    public Method getMethod() { return method; }

    /**
     * Sets the command parameter {@code GOC_METHOD}.
     *
     * @param method Method used for the conversion of ciphered PIN block.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setMethod(Method method) throws IllegalStateException {
        builder.setProperty(this.method == null, () -> {
            // Rejecting null keeps a null method from slipping past the "already set" check on a
            // later call.
            if (method == null)
                throw new IllegalArgumentException("value cannot be null");

            this.method = method;
        }, "GOC_METHOD");

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_KEYIDX} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code -1} if it wasn't set.
     */
    public int getKeyIdx() { return (keyIdx == null) ? -1 : keyIdx; }

    /**
     * Sets the command parameter {@code GOC_KEYIDX}.
     *
     * @param index Working key index used for the conversion of ciphered PIN block.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setKeyIdx(int index) throws IllegalStateException {
        builder.setProperty(keyIdx == null, () -> {
            // GOC_KEYIDX is sent as two digits.
            Builder.validateN(2, index);
            keyIdx = index;
        }, "GOC_KEYIDX");

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_WKENC} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code null} if it wasn't set.
     */
    public String getWkEnc() { return wkEnc; }

    /**
     * Sets the command parameter {@code GOC_WKENC}.
     *
     * @param wkEnc Encrypted working key, in hexadecimal format. Its length must match the key size of the method
     *              set in {@code GOC_METHOD}.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setWkEnc(String wkEnc) throws IllegalStateException {
        builder.setProperty(this.wkEnc == null, () -> {
            if (wkEnc == null)
                throw new IllegalArgumentException("value cannot be null");

            // Only an upper length bound is checked here. The exact length depends on GOC_METHOD,
            // which may be set later, so it is checked when the CLRDATA is built.
            Builder.validateH(32, wkEnc);
            // Locale.ROOT keeps upper-casing independent of the default locale.
            this.wkEnc = wkEnc.toUpperCase(Locale.ROOT);
        }, "GOC_WKENC");

        return this;
    }

    /**
     * Queries whether risk management is enabled or not.
     */
    public boolean isRiskManEnabled() { return (riskMan == null) || riskMan; }

    /**
     * Sets the command parameter {@code GOC_RISKMAN} to {@code 0}, which disables risk management.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC disableRiskMan() throws IllegalStateException {
        // Once disabled, setRiskMan can no longer be called, because both check the same unset
        // GOC_RISKMAN.
        builder.setProperty(
            this.riskMan == null,
            () -> this.riskMan = false,
            "GOC_RISKMAN"
        );

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_FLRLIMIT} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code -1} if it wasn't set, or if
     *         {@link #disableRiskMan()} was set.
     */
    public long getFloorLimit() { return (floorLimit == null) ? -1L : floorLimit; }

    /**
     * Queries the value of the command parameter {@code GOC_TPBRS} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code -1} if it wasn't set, or if
     *         {@link #disableRiskMan()} was set.
     */
    public int getTPBRS() { return (tpbrs == null) ? -1 : tpbrs; }

    /**
     * Queries the value of the command parameter {@code GOC_TVBRS} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code -1} if it wasn't set, or if
     *         {@link #disableRiskMan()} was set.
     */
    public long getTVBRS() { return (tvbrs == null) ? -1L : tvbrs; }

    /**
     * Queries the value of the command parameter {@code GOC_MTPBRS} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code -1} if it wasn't set, or if
     *         {@link #disableRiskMan()} was set.
     */
    public int getMTPBRS() { return (mtpbrs == null) ? -1 : mtpbrs; }

    /**
     * <p>Sets the command parameters {@code GOC_FLRLIMIT}, {@code GOC_TPBRS}, {@code GOC_TVBRS} and
     * {@code GOC_MTPBRS}.</p>
     *
     * @param floorLimit Floor Limit. Value must be between {@code 0} and {@code 99999999} (inclusive).
     * @param tpbrs      Target Percentage to use for Random Transaction Selection. Value must be between {@code 0} and
     *                   {@code 99} (inclusive).
     * @param tvbrs      Threshold Value for Biased Random Transaction Selection. Value must be between {@code 0} and
     *                   {@code 99999999} (inclusive).
     * @param mtpbrs     Maximum Target Percentage to be used for Biased Random Transaction Selection. Value must be
     *                   between {@code 0} and {@code 99} (inclusive).
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setRiskMan(long floorLimit, int tpbrs, long tvbrs, int mtpbrs) throws IllegalStateException {
        // Shares the GOC_RISKMAN guard with disableRiskMan, so only one of the two can be called,
        // and only once.
        builder.setProperty(riskMan == null, () -> {
            //- Every parameter is validated before any of them is assigned, to avoid leaving the command in an invalid
            //  state if an exception is thrown in one of the validations.
            //- The current parameter being validated is tracked to build a proper error message in case a validation
            //  fails.
            String current = null;

            try {
                current = "GOC_FLRLIMIT"; Builder.validateN(8, floorLimit);
                current =       "GOC_TPBRS"; Builder.validateN(2, tpbrs);
                current =      "GOC_TVBRS"; Builder.validateN(8, tvbrs);
                current =     "GOC_MTPBRS"; Builder.validateN(2, mtpbrs);
            } catch (IllegalArgumentException e) {
                String msg = e.getMessage();

                char[] buf = msg.toCharArray();
                // Lowercases the first letter so the original message reads naturally inside
                // "invalid GOC_... (...)".
                buf[0] = Character.toLowerCase(buf[0]);

                throw new IllegalArgumentException(
                    String.format(
                        "invalid %s (%s)",
                        current,
                        new String(buf)
                    )
                );
            }

            // Reached only after all four validations pass, so either every field is assigned or
            // none is.
            this.riskMan = true;
            this.floorLimit = floorLimit;
            this.tpbrs = tpbrs;
            this.tvbrs = tvbrs;
            this.mtpbrs = mtpbrs;
        }, "GOC_RISKMAN");

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_ACQPR} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code null} if it wasn't set.
     */
    public String getAcqpr() { return acqpr; }

    /**
     * Sets the command parameter {@code GOC_ACQPR}.
     *
     * @param acqpr Acquirer-Proprietary data.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setAcqpr(String acqpr) throws IllegalStateException {
        builder.setProperty(this.acqpr == null, () -> {
            // The block size written at build time is 86 plus this length, in three digits, so
            // this bound keeps the sum within 999.
            Builder.validateA(32, acqpr);
            this.acqpr = acqpr;
        }, "GOC_ACQPR");

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_TAGS1} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code null} if it wasn't set.
     */
    public String getTags1() { return tags1; }

    /**
     * Sets the command parameter {@code GOC_TAGS1}.
     *
     * @param tags1 List of EMV tags, in hexadecimal format.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setTags1(String tags1) throws IllegalStateException {
        builder.setProperty(this.tags1 == null, () -> {
            // The outer tag size written at build time is hex length + 3 in three digits, so this
            // bound keeps it within 999.
            Builder.validateH(256, tags1);
            this.tags1 = tags1;
        }, "GOC_TAGS1");

        return this;
    }

    /**
     * Queries the value of the command parameter {@code GOC_TAGS2} without parsing it.
     *
     * @return The value that was set for the parameter, or {@code null} if it wasn't set.
     */
    public String getTags2() { return tags2; }

    /**
     * Sets the command parameter {@code GOC_TAGS2}.
     *
     * @param tags2 List of EMV tags, in hexadecimal format.
     *
     * @return This command for method chaining calls.
     *
     * @throws IllegalArgumentException If the value violates the constraints of this parameter. For instance, if the
     *                                  value must be limited to a specific character set and contains an unsupported
     *                                  character.
     * @throws IllegalStateException    If the parameter was already set by a previous call of a setter method. Each
     *                                  parameter can only be set once, it cannot be overwritten.
     */
    public GOC setTags2(String tags2) throws IllegalStateException {
        builder.setProperty(this.tags2 == null, () -> {
            Builder.validateH(256, tags2);
            this.tags2 = tags2;
        }, "GOC_TAGS2");

        return this;
    }

    /**
     * Gathers and builds every parameter currently set in order to create the CLRDATA for use by the command.
     */
    @Override
    protected AbecsBuffer getCLRDATA() { return builder.getCLRDATA(); }

    /**
     * {@inheritDoc}
     */
    @Override
    public Response send(Connection conn) throws IOException { return (Response)super.send(conn); }

    /**
     * {@inheritDoc}
     */
    @Override
    public Response readResponse(Connection conn) throws IOException {
        br.com.alvonia.gpinpad.Response response = super.readResponse(conn);
        // A null from the base read is passed through rather than wrapped.
        return (response == null) ? null : new Response(response);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so fields print in the order they are sent.
        Map<String, String> fields = new LinkedHashMap<>();

        fields.put("GOC_AMOUNT", (amount == null) ? null : Long.toString(amount));
        fields.put("GOC_CASHBACK", (cashback == null) ? null : Long.toString(cashback));
        fields.put("GOC_EXCLIST", (excList == null) ? null : (excList ? "1" : "0"));
        fields.put("GOC_CONNECT", (connect == null) ? null : (connect ? "1" : "0"));
        fields.put(
            "GOC_METHOD",
            (method == null) ? null : String.format("%d (%s)", method.code, method.name())
        );
        fields.put("GOC_KEYIDX", (keyIdx == null) ? null : Integer.toString(keyIdx));
        fields.put("GOC_WKENC", wkEnc);
        // An unset GOC_RISKMAN reads as enabled, matching the default applied at build time.
        fields.put("GOC_RISKMAN", isRiskManEnabled() ? "1" : "0");

        // The four risk-management parameters are listed only when risk management is enabled.
        if (isRiskManEnabled()) {
            fields.put("GOC_FLRLIMIT", (floorLimit == null) ? null : Long.toString(floorLimit));
            fields.put("GOC_TPBRS", (tpbrs == null) ? null : Integer.toString(tpbrs));
            fields.put("GOC_TVBRS", (tvbrs == null) ? null : Long.toString(tvbrs));
            fields.put("GOC_MTPBRS", (mtpbrs == null) ? null : Integer.toString(mtpbrs));
        }

        fields.put("GOC_ACQPR", acqpr);
        fields.put("GOC_TAGS1", tags1);
        fields.put("GOC_TAGS2", tags2);

        StringBuilder buf = new StringBuilder(super.toString()).append(" { ");
        int fieldIdx = 0;

        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (fieldIdx++ > 0)
                buf.append(", ");

            // Parameters not yet set are shown as (UNDEFINED) rather than omitted.
            String value = (field.getValue() == null) ? "(UNDEFINED)" : field.getValue();

            buf.append(field.getKey()).append(": ").append(value);
        }

        return buf.append(" }").toString();
    }

    /**
     * Holds anything returned via a GOC or NTM response.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response {
        private final String notification;
        private final int decisionCode;
        private final Boolean signRequired;
        private final Boolean pinOffline;
        private final int errPinOffline;
        private final Boolean pinBlocked;
        private final Boolean pinOnline;
        private final String pinBlk;
        private final String ksn;
        private final String emvDat;

        Response(br.com.alvonia.gpinpad.Response response) {
            super(response);

            // Fields are parsed only from a GOC response with status OK. Any other response leaves
            // the int fields at -1 and the rest null.
            if (getId().equals(ID) && (getStatus() == Status.OK)) {
                notification = null;

                AbecsBuffer data = getPayloadData();
                // The read position is marked and restored in finally, so the payload can be read
                // again from its start after this constructor, even if parsing throws.
                Buffer.State state = data.mark();

                try {
                    // Skips the 3-digit block size that precedes the response fields.
                    data.readN(3);

                    decisionCode = data.readN(1).intValue();
                    signRequired = data.readN(1).intValue() != 0;
                    pinOffline = data.readN(1).intValue() != 0;
                    errPinOffline = data.readN(1).intValue();
                    pinBlocked = data.readN(1).intValue() != 0;
                    pinOnline = data.readN(1).intValue() != 0;
                    // 16 hex characters for the PIN block (8 bytes) and 20 for the KSN (10 bytes).
                    pinBlk = data.readH(16, false);
                    ksn = data.readH(20, false);
                    // The 3-digit count is in bytes and the text is hex, so a count of 5 reads 10
                    // characters.
                    emvDat = data.readH(2 * data.readN(3).intValue(), false);
                } finally {
                    data.reset(state);
                }
            } else {
                decisionCode = -1;
                signRequired = null;
                pinOffline = null;
                errPinOffline = -1;
                pinBlocked = null;
                pinOnline = null;
                pinBlk = null;
                ksn = null;
                emvDat = null;

                // An "NTM" response is cast to Notification to take its message; any other id
                // leaves the notification null.
                if (getId().equals("NTM"))
                    notification = ((Notification)response).getMessage();
                else
                    notification = null;
            }
        }

        /**
         * Returns the notification message value, if set. Will be {@code null} otherwise.
         */
        public String getNotification() { return notification; }

        /**
         * Returns the value of the response field {@code GOC_DECISION}.
         */
        public int getDecisionCode() { return decisionCode; }

        /**
         * Returns a {@link Decision} instance which corresponds to the given decision
         * code ({@link #getDecisionCode()}).
         *
         * @return A {@link Decision} instance, or {@code null} if there isn't one for
         *         the given decision code.
         */
        public Decision getDecision() { return Decision.getInstance(decisionCode); }

        /**
         * Returns the value of the response field {@code GOC_SIGNAT}.
         */
        public Boolean isSignRequired() { return signRequired; }

        /**
         * Returns the value of the response field {@code GOC_PINOFF}.
         */
        public Boolean isPinOffline() { return pinOffline; }

        /**
         * Returns the value of the response field {@code GOC_ERRPINOFF}.
         */
        public int getErrPinOffline() { return errPinOffline; }

        /**
         * Returns the value of the response field {@code GOC_PBLOCKED}.
         */
        public Boolean isPinBlocked() { return pinBlocked; }

        /**
         * Returns the value of the response field {@code GOC_PINONL}.
         */
        public Boolean isPinOnline() { return pinOnline; }

        /**
         * Returns the value of the response field {@code GOC_PINBLK}.
         */
        public String getPinBlk() { return pinBlk; }

        /**
         * Returns the value of the response field {@code GOC_KSN}.
         */
        public String getKSN() { return ksn; }

        /**
         * Returns the value of the response field {@code GOC_EMVDAT}.
         */
        public String getEmvDat() { return emvDat; }

        /**
         * Returns the associated command instance.
         */
        @Override
        public GOC getCommand() { return (GOC)super.getCommand(); }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            // Notifications are checked first, since they are never OK GOC responses and have
            // their own formatting.
            if (getId().equals("NTM"))
                return new Notification(this).toString();

            if (!getId().equals(ID) || (getStatus() != Status.OK))
                return super.toString();

            Map<String, String> fields = new LinkedHashMap<>();

            fields.put(
                "GOC_DECISION",
                String.format(
                    "%d%s",
                    decisionCode,
                    (getDecision() == null) ? "" : String.format(" (%s)", getDecision().name())
                )
            );
            // The unboxing below cannot meet null: the early returns leave only OK GOC responses,
            // whose constructor filled every flag.
            fields.put("GOC_SIGNAT", signRequired ? "1" : "0");
            fields.put("GOC_PINOFF", pinOffline ? "1" : "0");
            fields.put("GOC_ERRPINOFF", Integer.toString(errPinOffline));
            fields.put("GOC_PBLOCKED", pinBlocked ? "1" : "0");
            fields.put("GOC_PINONL", pinOnline ? "1" : "0");
            fields.put("GOC_PINBLK", pinBlk);
            fields.put("GOC_KSN", ksn);
            fields.put("GOC_EMVDAT", emvDat);

            StringBuilder buf = new StringBuilder(super.toString()).append(" { ");
            int fieldIdx = 0;

            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (fieldIdx++ > 0)
                    buf.append(", ");

                // Unlike the command's toString, null values here are appended as the text "null".
                buf.append(field.getKey()).append(": ").append(field.getValue());
            }

            return buf.append(" }").toString();
        }
    }
}
