/*
 * Raw-data parameter with id 0x804E that holds 0 to 256 bytes. It can be built from incoming data,
 * a whole array or a slice of an array, and every path passes the same bounds to RawDataParameter.
 */
package br.com.alvonia.gpinpad;

/**
 * <p>
 * Generic Data Out
 * <p>
 * <ul>
 * <li>PP ID: <b>32846</b></li>
 * <li>Length: <b>0 to 256</b> bytes</li>
 * </ul> 
 */
public final class PP_DATAOUT extends Parameter.RawDataParameter
{
	public static final int ID = 0x804E;
	private static final int MAX_LEN = 256;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_DATAOUT(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_DATAOUT(Parameter parameter)
	{
		super(ID, parameter, 0, MAX_LEN);
	}
	
	PP_DATAOUT(byte[] buffer)
	{
		// A null array gives length -1 instead of reading buffer.length, so the slice constructor
		// and its superclass decide how null is handled.
		this(buffer, 0, (buffer == null) ? -1 : buffer.length);
	}

	PP_DATAOUT(byte[] buffer, int offset, int length)
	{
		super(ID, buffer, offset, length, 0, MAX_LEN);
	}
}
