/*
 * Builds a GOX request for the PIN Pad from three required parameters given to the constructor and
 * optional parameters that are each set once through chained setters. getCLRDATA serializes them
 * into an AbecsBuffer on its first call and caches it in clrdata, whose non-null value then makes
 * every setter fail. All setters must therefore run before that first serialization. readResponse
 * wraps the generic reply in the nested Response, which offers typed getters for the returned
 * parameters and a notification message when the reply id is NTM.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class for a GOX command.
 *
 * <p>The GOX command cannot be reused. To submit another command, build a new one.</p>
 *
 * <p>Refer to the ABECS protocol documentation for details.</p>
 */
public final class GOX extends Command {

    /**
     * Passed as the command name to the superclass and the CLRDATA builder, and compared with the
     * reply id in Response.toString to pick the detailed format.
     */
    static final String ID = "GOX";

    // Command parameters
    final SPE_ACQREF acqRef;
    /**
     * The three required parameters are final, filled by the constructor and always serialized
     * first, in this order: acqRef, pinEncMethod, keyIdx.
     */
    final SPE_MTHDPIN pinEncMethod;
    final SPE_KEYIDX keyIdx;
    /**
     * Optional parameters: null means not set, and getCLRDATA leaves out every null one. Each can
     * be assigned only once.
     */
    SPE_TRNTYPE type;
    SPE_AMOUNT amount;
    SPE_CASHBACK cashback;
    SPE_TRNCURR currency;
    SPE_GOXOPT options;
    SPE_WKENC wkEnc;
    SPE_DSPMSG dspMsg;
    SPE_TRMPAR trmPar;
    SPE_EMVDATA emvData;
    SPE_TAGLIST tagList;
    SPE_TIMEOUT timeout;
    /**
     * Stays null until getCLRDATA runs without error. Its non-null value also serves as the flag
     * that blocks all setters.
     */
    AbecsBuffer clrdata;

    /**
     * Called first by every setter, so no parameter can change after the buffer has been
     * serialized.
     */
    private void checkCommandBuilt() throws IllegalStateException {
        if (this.clrdata != null) {
            throw new IllegalStateException("Command already built");
        }
    }

    /**
     * Makes each optional field write-once: the setter passes the current field, so a second
     * setAmount call throws even when it repeats the same value.
     */
    private void checkPropertySet(Object object) throws IllegalStateException {
        if (object != null) {
            throw new IllegalStateException("Property already set");
        }
    }

    /**
     * The raw values are wrapped at once, so any check in the wrapper constructors happens here
     * rather than when the command is sent.
     */
    public GOX(int acqRef, SPE_MTHDPIN.Method pinEncMethod, int keyIdx) {
        super(ID, true);
        this.acqRef = new SPE_ACQREF(acqRef);
        this.pinEncMethod = new SPE_MTHDPIN(pinEncMethod);
        this.keyIdx = new SPE_KEYIDX(keyIdx);
    }

    public int getAcqRef() {
        return this.acqRef.getAcquirerId();
    }

    public SPE_MTHDPIN.Method getPinEncMethod() {
        return this.pinEncMethod.getMethod();
    }

    public int getKeyIdx() {
        return this.keyIdx.getIndex();
    }

    /**
     * Returns the transaction type of this GOX command.
     *
     * @return the type code, or `-1` if not set.
     */
    public int getType() {
        return this.type == null ? -1 : this.type.getType();
    }

    public GOX setType(int type) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.type);
        this.type = new SPE_TRNTYPE(type);
        return this;
    }

    public long getAmount() {
        // As with getType, getCashback and getTimeout, -1 marks an unset value.
        return this.amount == null ? -1 : this.amount.getAmount();
    }

    public GOX setAmount(long amount) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.amount);
        this.amount = new SPE_AMOUNT(amount);
        return this;
    }

    public long getCashback() {
        return this.cashback == null ? -1 : this.cashback.getAmount();
    }

    public GOX setCashback(long cashback) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.cashback);
        this.cashback = new SPE_CASHBACK(cashback);
        return this;
    }

    public Currency getCurrency() {
        return this.currency == null ? null : this.currency.getCurrency();
    }

    /**
     * The state checks run before the lookup, so a built or already-set command fails with
     * IllegalStateException even for a bad code. An unknown code becomes IllegalArgumentException
     * and leaves the field unset, so a corrected call is still allowed.
     */
    public GOX setCurrency(String isoCode) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.currency);
        SPE_TRNCURR currency = SPE_TRNCURR.getInstance(isoCode);
        if (currency == null) {
            throw new IllegalArgumentException("Unsupported currency code: " + isoCode);
        }
        this.currency = currency;
        return this;
    }

    /**
     * Fills the same field as the alphabetic overload, so setting the currency with either one
     * blocks the other.
     */
    public GOX setCurrency(int isoNumCode) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.currency);
        SPE_TRNCURR currency = SPE_TRNCURR.getInstance(isoNumCode);
        if (currency == null) {
            throw new IllegalArgumentException("Unsupported currency code: " + isoNumCode);
        }
        this.currency = currency;
        return this;
    }

    public String getOptions() {
        return this.options == null ? null : this.options.getStrFlags();
    }

    public GOX setOptions(String options) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.options);
        this.options = new SPE_GOXOPT(options);
        return this;
    }

    /**
     * Returns the encrypted Working Key (`wkEnc`), if defined.
     *
     * @return the encrypted Wk, or null if undefined.
     */
    public byte[] getWkEnc() {
        return this.wkEnc == null ? null : this.wkEnc.getData();
    }

    /**
     * Only the length is checked, and only later, in getCLRDATA, against the wkEncSize of the
     * chosen PIN method.
     */
    public GOX setWkEnc(byte[] wkEnc) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.wkEnc);
        this.wkEnc = new SPE_WKENC(wkEnc);
        return this;
    }

    /**
     * Same write-once field as the one-argument overload; the kcv is stored inside the SPE_WKENC
     * wrapper.
     */
    public GOX setWkEnc(byte[] wkEnc, byte[] kcv) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.wkEnc);
        this.wkEnc = new SPE_WKENC(wkEnc, kcv);
        return this;
    }

    public String getDspMsg() {
        return this.dspMsg == null ? null : this.dspMsg.toString();
    }

    public GOX setDspMsg(String dspMsg) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.dspMsg);
        this.dspMsg = new SPE_DSPMSG(dspMsg);
        return this;
    }

    /**
     * Unlike the other getters, this one returns the wrapper object itself, or null when unset.
     */
    public SPE_TRMPAR getTrmPar() {
        return this.trmPar;
    }

    /**
     * Declares no throws clause but raises the same unchecked IllegalStateException as the other
     * setters.
     */
    public GOX setTrmPar(long trmFloorLimit, int trmTransTarget, long tacDenial, int tacOnline) {
        checkCommandBuilt();
        checkPropertySet(this.trmPar);
        this.trmPar = new SPE_TRMPAR(trmFloorLimit, trmTransTarget, tacDenial, tacOnline);
        return this;
    }

    /**
     * Returns the EMV data (`emvData`) in binary form, if defined.
     *
     * @return the emvData, or null if undefined.
     */
    public byte[] getEmvData() {
        return this.emvData == null ? null : this.emvData.getData();
    }

    public GOX setEmvData(byte[] emvData) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.emvData);
        this.emvData = new SPE_EMVDATA(emvData);
        return this;
    }

    /**
     * Text form of the EMV data. It shares the field with the byte[] overload, so only one of the
     * two can be used.
     */
    public GOX setEmvData(String emvData) {
        checkCommandBuilt();
        checkPropertySet(this.emvData);
        this.emvData = new SPE_EMVDATA(emvData);
        return this;
    }

    public byte[] getTagList() {
        return this.tagList == null ? null : this.tagList.getData();
    }

    public GOX setTagList(byte[] tagList) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.tagList);
        this.tagList = new SPE_TAGLIST(tagList);
        return this;
    }

    public GOX setTagList(String tagList) {
        checkCommandBuilt();
        checkPropertySet(this.tagList);
        this.tagList = new SPE_TAGLIST(tagList);
        return this;
    }

    public int getTimeout() {
        return this.timeout == null ? -1 : this.timeout.getTimeout();
    }

    /**
     * Sets the timeout for this command.
     *
     * @param timeout a timeout value.
     * @return itself
     */
    public GOX setTimeout(int timeout) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.timeout);
        this.timeout = new SPE_TIMEOUT(timeout);
        return this;
    }

    /**
     * Returns the serialized CLRDATA for this command, building it on the first call.
     */
    @Override
    protected AbecsBuffer getCLRDATA() {
        // Builds the buffer only once and returns the cached one afterwards. The optional
        // parameters are added in a fixed order that differs from the order used by toString.
        if (this.clrdata == null) {
            Command.AbecsBuilder builder = new Command.AbecsBuilder(ID)
                    .addParameter(this.acqRef)
                    .addParameter(this.pinEncMethod)
                    .addParameter(this.keyIdx);
            if (this.type != null) {
                builder.addParameter(this.type);
            }
            if (this.amount != null) {
                builder.addParameter(this.amount);
            }
            if (this.cashback != null) {
                builder.addParameter(this.cashback);
            }
            if (this.currency != null) {
                builder.addParameter(this.currency);
            }
            if (this.options != null) {
                builder.addParameter(this.options);
            }
            // wkEnc rules: without a key, a method of type MK_WK fails. With a key, the method
            // must declare a wkEncSize and the key length must match it. For example, an 8-byte
            // key with an expected size of 16 throws "Invalid wkEnc size ... 8 (expected: 16)".
            if (this.wkEnc == null) {
                if (this.pinEncMethod.getMethod().type == SPE_MTHDPIN.MethodType.MK_WK) {
                    // Throwing here leaves clrdata null, so the command is not marked built and
                    // the missing wkEnc can still be set before another attempt.
                    throw new IllegalStateException(String.format("Missing wkEnc for method %s", this.pinEncMethod));
                }
            } else {
                if (this.pinEncMethod.getMethod().wkEncSize == null) {
                    throw new IllegalStateException(String.format("Method %s does not accept a wkEnc", this.pinEncMethod));
                } else if (this.pinEncMethod.getMethod().wkEncSize != this.wkEnc.getDataLength()) {
                    // A rejected key cannot be replaced, because setWkEnc refuses a second value.
                    throw new IllegalStateException(String.format("Invalid wkEnc size for method %s: %d (expected: %d)", this.pinEncMethod, this.wkEnc.getDataLength(), this.pinEncMethod.getMethod().wkEncSize));
                }
                builder.addParameter(this.wkEnc);
            }
            if (this.dspMsg != null) {
                builder.addParameter(this.dspMsg);
            }
            if (this.trmPar != null) {
                builder.addParameter(this.trmPar);
            }
            if (this.emvData != null) {
                builder.addParameter(this.emvData);
            }
            if (this.tagList != null) {
                builder.addParameter(this.tagList);
            }
            if (this.timeout != null) {
                builder.addParameter(this.timeout);
            }
            // Assigning the buffer at this point both caches it and locks every setter through
            // checkCommandBuilt.
            this.clrdata = builder.build();
        }
        return this.clrdata;
    }

    /**
     * Submits this command to the PIN Pad and returns its response.
     *
     * @param conn a valid Connection object
     * @return the GOX response
     * @throws IOException if an I/O error occurs
     */
    @Override
    public Response send(Connection conn) throws IOException {
        // Narrows the result to GOX.Response. The cast succeeds only when super.send returns an
        // object built by the readResponse override below.
        return (Response) super.send(conn);
    }

    @Override
    public Response readResponse(Connection conn) throws IOException {
        Response response = null;
        // A null generic reply passes through as null; any other reply is wrapped so the
        // GOX-specific getters apply.
        br.com.alvonia.gpinpad.Response resp = super.readResponse(conn);
        if (resp != null) {
            response = new Response(resp);
        }
        return response;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the text lists parameters in this order. Unset
        // ones print as (UNDEFINED), and the display message is quoted, e.g. SPE_DSPMSG: "TEXT".
        Map<String, Parameter> map = new LinkedHashMap<>();
        map.put("SPE_ACQREF", this.acqRef);
        map.put("SPE_TRNTYPE", this.type);
        map.put("SPE_AMOUNT", this.amount);
        map.put("SPE_CASHBACK", this.cashback);
        map.put("SPE_TRNCURR", this.currency);
        map.put("SPE_GOXOPT", this.options);
        map.put("SPE_MTHDPIN", this.pinEncMethod);
        map.put("SPE_KEYIDX", this.keyIdx);
        map.put("SPE_WKENC", this.wkEnc);
        map.put("SPE_DSPMSG", this.dspMsg);
        map.put("SPE_TRMPAR", this.trmPar);
        map.put("SPE_EMVDATA", this.emvData);
        map.put("SPE_TAGLIST", this.tagList);
        map.put("SPE_TIMEOUT", this.timeout);

        StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
        int i = 0;
        for (Map.Entry<String, Parameter> param : map.entrySet()) {
            if (i > 0) {
                sb.append(", ");
            }
            String str;
            if (param.getValue() == null) {
                str = "(UNDEFINED)";
            } else {
                str = param.getValue().toString();
                if (param.getValue() instanceof SPE_DSPMSG) {
                    str = String.format("\"%s\"", str);
                }
            }
            sb.append(param.getKey()).append(": ").append(str);
            i++;
        }

        return sb.append(" }").toString();
    }

    /** The response to the GOX command */
    public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {

        /**
         * Non-null only for replies whose id is NTM.
         */
        final String notificationMessage;

        Response(br.com.alvonia.gpinpad.Response response) {
            super(response);
            // An NTM reply is downcast to Notification so its message can be kept; any other id
            // stores null.
            if (getId().equals("NTM")) {
                this.notificationMessage = ((br.com.alvonia.gpinpad.Response.Notification) response).getMessage();
            } else {
                this.notificationMessage = null;
            }
        }

        public String getNotificationMessage() {
            return this.notificationMessage;
        }

        public String getGoxRes() {
            // Takes the first parameter stored under this numeric id and casts it to PP_GOXRES,
            // returning null when it is absent. The three getters below follow the same pattern
            // for their own types.
            PP_GOXRES res = (PP_GOXRES) getFirstParameter(32854);
            return res == null ? null : res.toString();
        }

        public byte[] getPinBlk() {
            PP_PINBLK pinBlk = (PP_PINBLK) getFirstParameter(32855);
            return pinBlk == null ? null : pinBlk.getData();
        }

        public byte[] getKSN() {
            PP_KSN ksn = (PP_KSN) getFirstParameter(32844);
            return ksn == null ? null : ksn.getData();
        }

        public byte[] getEmvData() {
            PP_EMVDATA emvData = (PP_EMVDATA) getFirstParameter(32852);
            return emvData == null ? null : emvData.getData();
        }

        @Override
        public GOX getCommand() {
            return (GOX) super.getCommand();
        }

        @Override
        public String toString() {
            // Three cases: an NTM reply prints as a Notification, a GOX reply with status OK lists
            // its four result parameters, and anything else falls back to the superclass text.
            if (getId().equals("NTM")) {
                return new br.com.alvonia.gpinpad.Response.Notification(this).toString();
            } else if (getId().equals(GOX.ID) && getStatus() == br.com.alvonia.gpinpad.Response.Status.OK) {
                Map<String, ParamGetter> map = new LinkedHashMap<>();
                // The lambdas postpone each lookup until the loop runs. Absent parameters print as
                // (UNDEFINED).
                map.put("PP_GOXRES", () -> getFirstParameter(32854));
                map.put("PP_PINBLK", () -> getFirstParameter(32855));
                map.put("PP_KSN", () -> getFirstParameter(32844));
                map.put("PP_EMVDATA", () -> getFirstParameter(32852));

                StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
                int i = 0;
                for (Map.Entry<String, ParamGetter> param : map.entrySet()) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    Parameter p = param.getValue().getParam();
                    sb.append(param.getKey()).append(": ").append(p == null ? "(UNDEFINED)" : p);
                    i++;
                }

                return sb.append(" }").toString();
            } else {
                return super.toString();
            }
        }
    }

    /**
     * A single-method interface used by the lambdas in Response.toString, so that the
     * name-to-lookup map keeps its order.
     */
    private interface ParamGetter {
        Parameter getParam();
    }
}
