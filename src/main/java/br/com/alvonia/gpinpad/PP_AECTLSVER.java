/*
 * Alphanumeric parameter with id 0x8014 that holds 0 to 20 characters. Incoming values are bounded
 * by the superclass constructor. For built values, -1 goes where fixed-length parameters pass
 * their length, and checkValueLength then applies the 0 to 20 range, so a 21-character value is
 * rejected.
 */
package br.com.alvonia.gpinpad;

/**
 * <ul>
 * <li>PP ID: <b>32788</b></li>
 * <li>Type: <b>A</b></li>
 * <li>Length: <b>0 to 20</b> characters</li>
 * </ul> 
 */
public final class PP_AECTLSVER extends Parameter.StringParameter
{
	public static final int ID = 0x8014;
	static final int MAX_LEN = 20;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_AECTLSVER(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_AECTLSVER(Parameter parameter)
	{
		super(parameter, ID, StringType.A, 0, MAX_LEN);
	}
	
	PP_AECTLSVER(String value)
	{
		super(ID, StringType.A, -1, value);
		checkValueLength(value, 0, MAX_LEN);
	}
}
