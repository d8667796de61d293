package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * Fixed-length command with no optional parameters. Its payload is written field by field instead
 * of through AbecsBuilder.
 */
public final class GDU extends Command
{
	private static final String ID = "GDU";
	
	/**
	 * DUKPT key derivation methods.
	 */
	public static enum Method
	{
		/** @deprecated Legacy DES method. */
		@Deprecated DUKPT_DES ( 2 ),
		
		/** Triple-DES Key Derivation based on DUKPT algorithm. */
		DUKPT_TDES	( 3 );
		
		/**
		 * Written as a single digit in the payload, so every code must stay within 0..9.
		 */
		final int code;
		
		Method( int methodCode )
		{
			code = methodCode;
		}
		
		public String toString()
		{
			return name();
		}
	}
	
	private final Method method;
	private final int index;
	
	/**
	 * Creates a Get Current DUKPT command for a specific method and key index.
	 * <p>
	 * The response of this command carries the current KSN of the DUKPT group identified by the index.
	 * 
	 * @param method the DUKPT method
	 * @param index the key index
	 *
	 * @throws IllegalArgumentException when method is <code>null</code>
	 * @throws IndexOutOfBoundsException when <code>index</code> value is out of range <code>[0 ... 99]</code>
	 */
	@Deprecated
	public GDU( Method method, int index )
	{
	    super(ID, false);
		if ( method == null ) {
			throw new IllegalArgumentException("Method cannot be null");
		}
		
		// The index is written as a 2-digit field, which limits it to 0..99.
		if ( index < 0 || index > 99 ) {
			throw new IndexOutOfBoundsException( String.format("Invalid index: %d (min: 0, max: 99)", index) );
		}
		
		this.method = method;
		this.index = index;
	}
	
	/**
	 * Gets the DUKPT method adopted by this command.
	 * @return Method adopted by this command
	 */
	public Method getMethod()
	{
		return method;
	}
	
	/**
	 * Gets the key index inquired by this command.
	 * @return index from 0 up to 99
	 */
	public int getIndex()
	{
		return index;
	}
	
	@Override
    protected AbecsBuffer getCLRDATA()
	{
	    // The 9 characters are ID (3) + length field (3) + method (1) + index (2). The length
	    // field holds 3, which is the count of characters after it (1 + 2).
	    AbecsBuffer command = new AbecsBuffer(9); // required command size
	    return command.writeA(3, ID)
	    .writeN(3, 3)
	    .writeN(1, method.code)
	    .writeN(2, index);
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
	    return (Response) super.send(conn);
	}
	
    /**
     * Reads a PIN-pad response.
     * @param conn to read response from
     * @return the PIN-pad response
     * @throws IOException in case of I/O error
     */
	@Override
	protected Response readResponse(Connection conn) throws IOException
	{
	    // Unlike GCX and GED, a null from the base read is passed straight to the Response
	    // constructor.
	    return new Response( super.readResponse(conn) );
	}
	
    @Override
    public String toString()
    {
        return String.format("%s { GDU_METHOD: %s, GDU_IDX: %d }", super.toString(), method, index);
    }
    
	public static final class Response extends br.com.alvonia.gpinpad.Response
	{
	    final String ksn;
	    
	    Response( br.com.alvonia.gpinpad.Response other )
	    {
	        super(other);
	        if ( this.getId().equals(GDU.ID) && getStatus() == br.com.alvonia.gpinpad.Response.Status.OK ) {
	            AbecsBuffer r = getPayloadData();
	            // The read position is restored in finally, so the payload can be read again after
	            // the KSN is taken out.
	            Buffer.State s = r.mark();
	            try {
	                // A successful payload must be exactly 23 characters: a 3-digit field plus a
	                // 20-digit KSN. The message adds 6 to the payload length, so the expected 23
	                // shows as 29.
	                if ( r.availableRead() != 23 ) {
	                    // Thrown from the constructor, so a malformed OK response yields no
	                    // Response object at all.
	                    throw new ProtocolException("Invalid response length: %d (expected: 29)", r.availableRead() + 6);
	                }
	                r.readN(3); // skip the 3-digit field before the KSN
	                byte[] key = r.readH(20); // KSN in 20 hex digits
	                ksn = Utils.Hex.toHex(key);
	            } finally {
                    r.reset(s);
                }
	        } else
	            this.ksn = null;
	    }
	    
	    /**
	     * Gets the current KSN retrieved by issuing the GDU command.
	     * @return A HEX String representing the current KSN, or <code>null</code> when the response
	     * is not a successful GDU response
	     */
	    public String getKSN()
	    {
	        return ksn;
	    }
	    
	    @Override
	    public GDU getCommand()
	    {
	        return (GDU) super.getCommand();
	    }
	    
	    @Override
	    public String toString()
	    {
	        if ( this.getId().equals(GDU.ID) && getStatus() == br.com.alvonia.gpinpad.Response.Status.OK ) {
	            return String.format("%s { GDU_KSN: \"%s\" }", super.toString(), ksn);
	        } else
	            return super.toString();
	    }
	}
}
