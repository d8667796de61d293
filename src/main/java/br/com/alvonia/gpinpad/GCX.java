package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Command whose optional parameters are each set at most once and only before the payload is
 * built. Unset parameters stay null and are left out of the payload. Setters return this, so calls
 * can be chained.
 */
public final class GCX extends Command
{
    static final String ID = "GCX";
    
	SPE_TRNTYPE		type;
	SPE_ACQREF		acqRef;
	SPE_APPTYPE		appTypes;
	SPE_AIDLIST		aidlist;
	SPE_AMOUNT		amount;
	SPE_CASHBACK	cashback;
	SPE_TRNCURR		currency;
	/**
	 * Date and time are final and set by every constructor, so they are always present and always
	 * the first two parameters written.
	 */
	final SPE_TRNDATE	date;
	final SPE_TRNTIME	time;
    SPE_GCXOPT		options;
    SPE_PANMASK		panMask;
    SPE_EMVDATA		emvData;
    SPE_TAGLIST		taglist;
    SPE_TIMEOUT		timeout;
    SPE_DSPMSG		dspMsg;
    
    /**
     * Stays null until the first getCLRDATA() call and is never cleared after that. Its being
     * non-null is what locks every setter.
     */
    AbecsBuffer clrdata; // constructed command
    
    /**
     * The payload is cached once built, so later changes would never reach it. Rejecting them
     * keeps the object and the bytes sent in agreement.
     */
    private void checkCommandBuilt() throws IllegalStateException
    {
        if ( clrdata != null ) {
            throw new IllegalStateException("Command already built");
        }
    }
    
    /**
     * A null field means the parameter is unset. A second call to the same setter throws instead
     * of silently replacing the first value.
     */
    private void checkPropertySet( Object curvalue ) throws IllegalStateException
    {
        if ( curvalue != null ) {
            throw new IllegalStateException("Property already set");
        }
    }
    
    /**
     * Creates a <code>GCX</code> command with custom date and time specified.
     * <p>
     * Use the {@link #send(Connection)} method to send this command to the PIN-pad, and the returned object
     * provides properties to read the containing data (see {@link Response}).
     * 
     * @param date Transaction date
     * @param time Transaction time
     */
    public GCX(String date, String time)
    {
        super(ID, true);
    	this.date = new SPE_TRNDATE(date);
    	this.time = new SPE_TRNTIME(time);
    }
    
    /**
     * Creates a <code>GCX</code> command specifying current date and time.
     * <p>
     * Use the {@link #send(Connection)} method to send this command to the PIN-pad, and the returned object
     * provides properties to read the containing data (see {@link Response}).
     */
    public GCX()
    {
        super(ID, true);
    	this.date = new SPE_TRNDATE();
    	this.time = new SPE_TRNTIME();
    }
    
    /**
     * Gets the current date set in the command.
     * @return the date set when the command was created
     */
    public String getDate()
    {
    	return date.getDate();
    }
    
    /**
     * Gets the current time set in the command.
     * @return the time set when the command was created
     */
    public String getTime()
    {
    	return time.getTime();
    }
    
    /**
     * Gets the current Transaction Type code.
     * @return the type previously set with {@link #setType(int)}
     * or -1 when Transaction Type is not set
     */
    public int getType()
    {
    	return (type == null) ? -1 : type.getType();
    }
    
    /**
     * Sets the Transaction Type code.
     * @param type the transaction type code
     * @return this command instance
     * @throws IllegalStateException if Transaction Type has already been set in this instance
     */
    public GCX setType(int type) throws IllegalStateException
    {
        // The build check runs before the duplicate check. After building, every setter reports
        // "Command already built", even for a parameter that was never set.
        checkCommandBuilt();
        checkPropertySet(this.type);
    	this.type = new SPE_TRNTYPE(type);
    	return this;
    }
    
    /**
     * Gets the current card acquirer ID code.
     * @return the acquirer ID previously set with {@link #setAcqRef(int)}, or -1 when it is not set
     */
    public int getAcqRef()
    {
    	return (acqRef == null) ? -1 : acqRef.getAcquirerId();
    }
    
    /**
     * Sets the acquirer ID code of this transaction.
     * @param acquirerId the acquirer ID
     * @return this command instance
     * @throws IllegalStateException if Acquirer ID has already been set in this instance
     */
    public GCX setAcqRef(int acquirerId) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.acqRef);
    	this.acqRef = new SPE_ACQREF(acquirerId);
    	return this;
    }
    
    /**
     * Gets the current application types allowed in this transaction.
     * @return the application type values previously set with {@link #setAppTypes(int...)},
     * or <code>null</code> when the allowed applications are not selected
     */
    public Set<Integer> getAppTypes()
    {
    	return (appTypes == null) ? null : appTypes.getTypes();
    }
    
    /**
     * Selects the applications that might be used in this transaction.
     * @param appTypes the application type values
     * @return this command instance
     * @throws IllegalStateException if application types have already been set in this instance
     */
    public GCX setAppTypes(int...appTypes) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.appTypes);
    	// The int values are passed as given, so duplicates and an empty varargs call are handled
    	// only by SPE_APPTYPE.
    	this.appTypes = new SPE_APPTYPE(appTypes);
    	return this;
    }
    
    /**
     * Gets the current list of AID record(s) set in this command.
     * @return A Set with AID records previously set with {@link #setAidList(String...)},
     * or <code>null</code> when the AID List is not set
     */
    public Set<SPE_AIDLIST.Record> getAidList()
    {
    	return (aidlist == null) ? null : aidlist.getRecords();
    }
    
    /**
     * Sets the AID list to be checked in this transaction.
     * @param aids one or more AID records
     * @return this command instance
     * @throws IllegalStateException if AID list has already been set in this instance
     */
    public GCX setAidList(SPE_AIDLIST.Record... aids) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.aidlist);
    	// Both setAidList overloads share the one aidlist field, so only one of them can succeed
    	// on an instance.
    	this.aidlist = new SPE_AIDLIST(aids);
    	return this;
    }
    
    /**
     * Sets the AID list to be checked in this transaction.
     * @param aids one or more AID entries as strings
     * @return this command instance
     * @throws IllegalStateException if AID list has already been set in this instance
     */
    public GCX setAidList(String... aids) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.aidlist);
    	this.aidlist = new SPE_AIDLIST(aids);
    	return this;
    }
    
    /**
     * Gets the current Transaction Amount value.
     * @return the amount set with {@link #setAmount(long)} or -1 when Transaction Amount is not set
     */
    public long getAmount()
    {
    	return (amount == null) ? -1 : amount.getAmount();
    }
    
    /**
     * Sets the Transaction Amount value.
     * @param amount the transaction amount
     * @return this command instance
     * @throws IllegalStateException if Amount has already been set in this instance
     */
    public GCX setAmount(long amount) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.amount);
    	this.amount = new SPE_AMOUNT(amount);
    	return this;
    }
    
    /**
     * Gets the current Other Amount (Cashback) value.
     * @return the cashback amount set with {@link #setCashback(long)}
     * or -1 if the Cashback Amount is not set
     */
    public long getCashback()
    {
    	return (cashback == null) ? -1 : cashback.getAmount();
    }
    
    /**
     * Sets the Other Amount value (Cashback).
     * @param amount the cashback amount
     * @return this command instance
     * @throws IllegalStateException if Cashback Amount has already been set in this instance
     */
    public GCX setCashback(long amount) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.cashback);
    	this.cashback = new SPE_CASHBACK(amount);
    	return this;
    }
    
    /**
     * Gets the current Transaction Currency value.
     * @return currency set with {@link #setCurrency(String)}, or <code>null</code> if Currency is not set
     */
    public Currency getCurrency()
    {
    	return (currency == null) ? null : currency.getCurrency();
    }
    
    /**
     * Sets the Transaction Currency value using the alphabetic code.
     * @param currencyCode ISO 4217 alphabetic currency code
     * @return this command instance
     * @throws IllegalStateException if Currency has already been set in this instance
     * @throws IllegalArgumentException if the currency code is not supported
     */
    public GCX setCurrency(String currencyCode) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.currency);
    	// Both checks run before the lookup, so a repeated call throws IllegalStateException even
    	// when the code is also unsupported.
    	SPE_TRNCURR obj = SPE_TRNCURR.getInstance(currencyCode);
    	// A null result means the code is not supported. The field stays null, so the caller can
    	// retry with another code.
    	if ( obj == null ) {
    	    throw new IllegalArgumentException("Unsupported currency code: " + currencyCode);
    	}
    	this.currency = obj;
    	return this;
    }
    
    /**
     * Sets the Transaction Currency value using the numeric code.
     * @param currencyCode ISO 4217 numeric currency code
     * @return this command instance
     * @throws IllegalStateException if Currency has already been set in this instance
     * @throws IllegalArgumentException if the currency code is not supported
     */
    public GCX setCurrency(int currencyCode) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.currency);
        // Same null-means-unsupported rule as the alphabetic overload. The int and String forms
        // share the one currency field.
        SPE_TRNCURR obj = SPE_TRNCURR.getInstance(currencyCode);
        if ( obj == null ) {
            throw new IllegalArgumentException("Unsupported currency code: " + currencyCode);
        }
        this.currency = obj;
        return this;
    }
    
    /**
     * Gets the current GCX options set in this command.
     * @return a String with the options previously set with {@link #setOptions(String)},
     * or <code>null</code> when the GCX options are not set
     */
    public String getOptions()
    {
    	// Returns the flag string kept by SPE_GCXOPT, not an independent copy of the options.
    	return (options == null) ? null : options.getStrFlags();
    }
    
    /**
     * Sets the options available to control details of the performed EMV transaction process.
     * @param strFlags a String with the option flags
     * @return this command instance
     * @throws IllegalStateException if the options have already been set in this instance
     */
    public GCX setOptions( String strFlags ) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.options);
        this.options = new SPE_GCXOPT(strFlags);
        return this;
    }
    
    /**
     * Gets the PAN digit-mask set in this command.
     * @return the SPE_PANMASK specification instance, or <code>null</code> when it is not set
     */
    public SPE_PANMASK getPanMask()
    {
        // Unlike the other getters, this returns the parameter object itself rather than a plain
        // value.
        return panMask;
    }
    
    /**
     * Sets the PAN digit-masking rule applied to <code>PP_PAN</code> data output.
     * @param digitsOnLeft amount of digits visible on the left-side of the PAN
     * @param digitsOnRight amount of digits visible on the right-side of the PAN
     * @return this command instance
     * @throws IllegalStateException if <code>SPE_PANMASK</code> has already been set in this instance
     */
    public GCX setPanMask( int digitsOnLeft, int digitsOnRight ) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.panMask);
        this.panMask = new SPE_PANMASK(digitsOnLeft, digitsOnRight);
        return this;
    }
    
    /**
     * Gets the EMV Data previously set with
     * {@link #setEmvData(String)} or {@link #setEmvData(byte[])} methods. 
     * @return the EMV Data or <code>null</code> when it is not set in this command instance
     */
    public byte[] getEmvData()
    {
        return (emvData == null) ? null : emvData.getData();
    }

    /**
     * Sets the EMV Data (tags/values in BER-TLV format) needed to start the EMV Transaction.
     * @param emvTagsTLV a byte array containing EMV tags/values data in BER-TLV format
     * @return this command instance
     * @throws IllegalStateException if EMV Data had already been set
     */
    public GCX setEmvData( byte[] emvTagsTLV ) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.emvData);
        // The byte[] and String overloads share the emvData field, so only the first call of
        // either form succeeds.
        this.emvData = new SPE_EMVDATA( emvTagsTLV );
        return this;
    }
    
    /**
     * Sets the EMV Data (tags/values in BER-TLV format) needed to start the EMV Transaction.
     * @param emvTagsTLV a string containing HEX-formatted EMV tags/values data in BER-TLV format
     * @return this command instance
     * @throws IllegalStateException if EMV Data had already been set
     */
    public GCX setEmvData( String emvTagsTLV )
    {
        checkCommandBuilt();
        checkPropertySet(this.emvData);
        this.emvData = new SPE_EMVDATA( emvTagsTLV );
        return this;
    }
    
    /**
     * Gets the requested tags to be included in the GCX response.
     * @return the tags previously set with {@link #setTagList(String)} or {@link #setTagList(byte[])},
     * or <code>null</code> when the SPE_TAGLIST parameter is not set
     */
    public byte[] getTagList()
    {
        return (taglist == null) ? null : taglist.getData();
    }

    /**
     * Sets the tags from the card that must be included in the command response.
     * @param tagList a byte array with the list of tags
     * @return this command instance
     * @throws IllegalStateException if SPE_TAGLIST has already been set in this instance
     */
    public GCX setTagList( byte[] tagList ) throws IllegalStateException
    {
        checkCommandBuilt();
        checkPropertySet(this.taglist);
        // The byte[] and String overloads share the taglist field, so only the first call of
        // either form succeeds.
        this.taglist = new SPE_TAGLIST( tagList );
        return this;
    }
    
	/**
	 * Sets the tags from the card that must be included in the command response.
	 * @param tagList a string containing HEX-formatted list of tags to read from the card
	 * @return this command instance
	 * @throws IllegalStateException if SPE_TAGLIST has already been set in this instance
	 */
	public GCX setTagList( String tagList )
	{
	    checkCommandBuilt();
	    checkPropertySet(this.taglist);
        this.taglist = new SPE_TAGLIST( tagList );
	    return this;
	}
    
	/**
	 * Gets the timeout to wait for PIN-pad user interaction.
	 * @return the timeout previously set with {@link #setTimeout(int)}, or -1 when
	 * the SPE_TIMEOUT parameter is not set
	 */
	public int getTimeout()
	{
	    return (timeout == null) ? -1 : timeout.getTimeout();
	}
	
	/**
	 * Sets the timeout for keypad operations.
	 * @param seconds the timeout value
	 * @return this command instance
	 * @throws IllegalStateException if SPE_TIMEOUT has already been set in this instance
	 */
	public GCX setTimeout( int seconds )
	{
        checkCommandBuilt();
        checkPropertySet(this.timeout);
        this.timeout = new SPE_TIMEOUT(seconds);
	    return this;
	}
    
	/**
	 * Gets the message to be displayed for this transaction command.
	 * @return The message set with {@link #setDspMsg(String)}, or <code>null</code> when the SPE_DSPMSG
	 * parameter is not set
	 */
    public String getDspMsg()
    {
        // The message text is taken from SPE_DSPMSG.toString(). toString() below wraps this same
        // text in quotes.
        return (dspMsg == null) ? null : dspMsg.toString();
    }
    
    /**
     * Sets the message to be displayed for this transaction command.
     * @param message the message text
     * @return this command instance
     * @throws IllegalStateException if SPE_DSPMSG has already been set in this instance
     */
    public GCX setDspMsg( String message )
    {
        checkCommandBuilt();
        checkPropertySet(this.dspMsg);
        this.dspMsg = new SPE_DSPMSG(message);
        return this;
    }
	
    /**
     * Sends this command to a PIN-pad and gets its response.
     * @param conn to connect with the PIN-pad
     * @return the response sent by PIN-pad
     * @throws IOException in case of I/O error
     */
    @Override
    public Response send(Connection conn) throws IOException
    {
        // The cast holds only if Command.send returns the object produced by this class's
        // readResponse.
        return (Response) super.send(conn);
    }
    
    @Override
    protected AbecsBuffer getCLRDATA()
    {
        // Builds the payload only once. Every later call returns the same cached buffer, and from
        // then on the setters throw.
        if ( this.clrdata == null ) { // Command is not built!
            
            // Date and time go first. The optional parameters follow in this fixed order, each
            // added only when set.
            AbecsBuilder builder = new AbecsBuilder(ID);
            builder.addParameter( this.date );
            builder.addParameter( this.time );
            
            if (this.type != null)      builder.addParameter( this.type );
            if (this.acqRef != null)    builder.addParameter( this.acqRef );
            if (this.appTypes != null)  builder.addParameter( this.appTypes );
            if (this.aidlist != null)   builder.addParameter( this.aidlist );
            if (this.amount != null)    builder.addParameter( this.amount );
            if (this.cashback != null)  builder.addParameter( this.cashback );
            if (this.currency != null)  builder.addParameter( this.currency );
            if (this.options != null)   builder.addParameter( this.options );
            if (this.panMask != null)   builder.addParameter( this.panMask );
            if (this.emvData != null)   builder.addParameter( this.emvData );
            if (this.taglist != null)   builder.addParameter( this.taglist );
            if (this.timeout != null)   builder.addParameter( this.timeout );
            if (this.dspMsg != null)    builder.addParameter( this.dspMsg );
            
            // Assigning clrdata here is the step that makes the command immutable.
            this.clrdata = builder.build();
        }
        return this.clrdata;
    }
    
    /**
     * Reads a PIN-pad response.
     * @param conn to read response from
     * @return the PIN-pad response, or <code>null</code> when none was read
     * @throws IOException in case of I/O error
     */
    @Override
    public Response readResponse(Connection conn) throws IOException
    {
        br.com.alvonia.gpinpad.Response resp = super.readResponse(conn);
        // A null from the base read passes through unchanged instead of being wrapped.
        return (resp == null) ? null : new Response( resp );
    }
    
    @Override
    public String toString()
    {
        // LinkedHashMap keeps insertion order, so the text lists parameters in this order, not in
        // payload order. Here date and time appear after currency. Null values are kept so that
        // unset parameters still get listed.
        Map<String, Parameter> names = new LinkedHashMap<String, Parameter>();
        names.put("SPE_TRNTYPE", this.type);
        names.put("SPE_ACQREF", this.acqRef);
        names.put("SPE_APPTYPE", this.appTypes);
        names.put("SPE_AIDLIST", this.aidlist);
        names.put("SPE_AMOUNT", this.amount);
        names.put("SPE_CASHBACK", this.cashback);
        names.put("SPE_TRNCURR", this.currency);
        names.put("SPE_TRNDATE", this.date);
        names.put("SPE_TRNTIME", this.time);
        names.put("SPE_GCXOPT", this.options);
        names.put("SPE_PANMASK", this.panMask);
        names.put("SPE_EMVDATA", this.emvData);
        names.put("SPE_TAGLIST", this.taglist);
        names.put("SPE_TIMEOUT", this.timeout);
        names.put("SPE_DSPMSG", this.dspMsg);
        
        StringBuilder text = new StringBuilder( super.toString() );
        text.append(" { ");
        int cnt = 0;
        for(Map.Entry<String, Parameter> entry : names.entrySet()) {
            if (cnt > 0) text.append(", ");
            Parameter param = entry.getValue();
            final String value;
            // Unset parameters print as "(UNDEFINED)", so every name appears in the output.
            if (param == null) {
                value = "(UNDEFINED)";
            } else {
                String val = param.toString();
                // Only the display message is quoted. Every other parameter prints its own
                // toString() as is.
                if (param instanceof SPE_DSPMSG) {
                    value = String.format("\"%s\"", val);
                } else {
                    value = val;
                }
            }
            text.append(entry.getKey()).append(": ").append(value);
            cnt++;
        }
        text.append(" }");
        return text.toString();
    }
    
	/**
	 * The object returned when a GCX command is sent to PIN-pads.
	 * <p>
	 * It gives access to the card parameters of a GCX response, or to the message of an
	 * <b>NTM</b> notification received in its place.
	 */
	public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse
	{
	    /**
	     * Non-null only when this response is an NTM notification.
	     */
	    final String notificationMessage;
	    
	    Response( br.com.alvonia.gpinpad.Response other )
	    {
	        super(other);
	        // When the ID is NTM, the wrapped response must be a Notification. Any other type
	        // fails here with ClassCastException.
	        if ( getId().equals("NTM") ) {
	            notificationMessage = ((br.com.alvonia.gpinpad.Response.Notification)other).getMessage();
	        } else
	            notificationMessage = null; // not a NTM notification
	    }
	    
	    /**
	     * Gets the Transaction Notification message.
	     * @return the Notification message when this Response is an NTM notification, or <code>null</code>
	     * otherwise.
	     */
	    public String getNotificationMessage()
	    {
	        return notificationMessage;
	    }
	    
	    /**
	     * Gets the card type informed by PIN-pad in this Transaction Response.
	     * @return a PP_CARDTYPE instance, or null when this parameter was not informed.
	     */
	    public PP_CARDTYPE getCardType()
	    {
	        // Each getter returns the first parameter with its fixed numeric ID, or null when
	        // absent. The cast assumes the parser created that class for the ID.
	        return (PP_CARDTYPE) getFirstParameter(32847);
	    }
	    
	    /**
	     * Gets the ICC Status informed by PIN-pad in this Transaction Response.
	     * @return a PP_ICCSTAT instance, or null when this parameter was not informed.
	     */
	    public PP_ICCSTAT getIccStat()
	    {
	        return (PP_ICCSTAT) getFirstParameter(32848);
	    }
	    
	    /**
	     * Gets the AID Table Information informed by PIN-pad in this Transaction Response.
	     * @return a PP_AIDTABINFO instance, or null when this parameter was not informed.
	     */
	    public PP_AIDTABINFO getAidTabInfo()
	    {
	        return (PP_AIDTABINFO) getFirstParameter(32849);
	    }
	    
	    /**
	     * Gets the PAN informed by PIN-pad in this Transaction Response.
	     * @return a PP_PAN instance, or <code>null</code> if this parameter was not informed.
	     */
	    public PP_PAN getPAN()
	    {
	        return (PP_PAN) getFirstParameter(32850);
	    }
	    
	    /**
	     * Gets the PAN Sequence Number informed by PIN-pad in this Transaction Response.
	     * @return a PP_PANSEQNO instance, or <code>null</code> if this parameter was not informed.
	     */
	    public PP_PANSEQNO getPanSeqNo()
	    {
	        return (PP_PANSEQNO) getFirstParameter(32851);
	    }
	    
	    /**
	     * Gets the Track1 Information informed by PIN-pad in this Transaction Response.
	     * @return a PP_TRK1INC instance, or null when this parameter was not informed.
	     */
	    public PP_TRK1INC getTrack1Inc()
	    {
	        return (PP_TRK1INC) getFirstParameter(32833);
	    }
	    
	    /**
	     * Gets the Track2 Information informed by PIN-pad in this Transaction Response.
	     * @return a PP_TRK2INC instance, or null when this parameter was not informed.
	     */
	    public PP_TRK2INC getTrack2Inc()
	    {
	        return (PP_TRK2INC) getFirstParameter(32834);
	    }
	    
	    /**
	     * Gets the Track3 Information informed by PIN-pad in this Transaction Response.
	     * @return a PP_TRK3INC instance, or null when this parameter was not informed.
	     */
	    public PP_TRK3INC getTrack3Inc()
	    {
	        return (PP_TRK3INC) getFirstParameter(32835);
	    }
	    
        /**
         * Gets the Cardholder Name informed by PIN-pad in this Transaction Response.
         * @return a PP_CHNAME instance, or null when this parameter was not informed.
         */
        public PP_CHNAME getChName()
        {
            return (PP_CHNAME) getFirstParameter(32853);
        }
        
	    /**
	     * Gets the Application Label informed by PIN-pad in this Transaction Response.
	     * @return a PP_LABEL instance, or null when this parameter was not informed.
	     */
	    public PP_LABEL getLabel()
	    {
	        return (PP_LABEL) getFirstParameter(32859);
	    }
	    
	    /**
	     * Gets the Issuer Country Code informed by PIN-pad in this Transaction Response.
	     * @return a PP_ISSCNTRY instance, or null when this parameter was not informed.
	     */
	    public PP_ISSCNTRY getIssuerCountryCode()
	    {
	        return (PP_ISSCNTRY) getFirstParameter(32860);
	    }
	    
	    /**
	     * Gets the Card Expiration Date informed by PIN-pad in this Transaction Response.
	     * @return a PP_CARDEXP instance, or null when this parameter was not informed.
	     */
	    public PP_CARDEXP getCardExpiration()
	    {
	        return (PP_CARDEXP) getFirstParameter(32861);
	    }
	    
	    /**
	     * Gets the EMV Data informed by PIN-pad in this Transaction Response.
	     * @return a PP_EMVDATA instance, or <b>null</b> when this parameter was <b>not informed</b>
	     * in this Transaction Response.
	     */
	    public PP_EMVDATA getEmvData()
	    {
	        // Uses the same parameter ID as GED.Response.getEmvData().
	        return (PP_EMVDATA) getFirstParameter(32852);
	    }
	    
	    /**
	     * Gets the Device Type informed by PIN-pad in this Transaction Response.
	     * @return a PP_DEVTYPE instance, or null when this parameter was not informed.
	     */
	    public PP_DEVTYPE getDeviceType()
	    {
	        return (PP_DEVTYPE) getFirstParameter(32864);
	    }
        
	    @Override
	    public GCX getCommand()
	    {
	        return (GCX) super.getCommand();
	    }
	    
        @Override
        public String toString()
        {
            // Notifications are rendered by a Notification built from this response, not by the
            // parameter listing below.
            if ( this.getId().equals("NTM") ) {
                br.com.alvonia.gpinpad.Response.Notification notif = new br.com.alvonia.gpinpad.Response.Notification(this);
                return notif.toString();
            }
            // Card parameters are listed only for a GCX response with OK status. Every other
            // response falls back to the base text.
            if ( this.getId().equals(GCX.ID) && getStatus() == br.com.alvonia.gpinpad.Response.Status.OK ) {
                // this is a valid GCX response
                
                Map<String, ParamGetter> names = new LinkedHashMap<String, ParamGetter>();
                names.put("PP_CARDTYPE", () -> getCardType());
                names.put("PP_ICCSTAT", () -> getIccStat());
                names.put("PP_AIDTABINFO", () -> getAidTabInfo());
                names.put("PP_PAN", () -> getPAN());
                names.put("PP_PANSEQNO", () -> getPanSeqNo());
                names.put("PP_TRK1INC", () -> getTrack1Inc());
                names.put("PP_TRK2INC", () -> getTrack2Inc());
                names.put("PP_TRK3INC", () -> getTrack3Inc());
                names.put("PP_CHNAME", () -> getChName());
                names.put("PP_LABEL", () -> getLabel());
                names.put("PP_ISSCNTRY", () -> getIssuerCountryCode());
                names.put("PP_CARDEXP", () -> getCardExpiration());
                names.put("PP_EMVDATA", () -> getEmvData());
                names.put("PP_DEVTYPE", () -> getDeviceType());
                
                StringBuilder text = new StringBuilder( super.toString() );
                text.append(" { ");
                int cnt = 0;
                for(Map.Entry<String, ParamGetter> entry : names.entrySet()) {
                    if (cnt > 0) text.append(", ");
                    Parameter param = entry.getValue().getParam();
                    // Unset parameters print as "(UNDEFINED)", the same as in GCX.toString().
                    text.append(entry.getKey()).append(": ").append(param == null ? "(UNDEFINED)" : param);
                    cnt++;
                }
                text.append(" }");                
                return text.toString();
            } else
                return super.toString();
        }
	}
	
    /**
     * Lets the lambdas above be stored as values in the map.
     */
    private static interface ParamGetter
    {
        Parameter getParam();
    }
}
