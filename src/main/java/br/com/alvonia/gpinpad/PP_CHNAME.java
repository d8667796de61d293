/*
 * Alphanumeric parameter with id 0x8055 that holds 0 to 26 characters. Incoming values are bounded
 * by the superclass constructor. For built values, -1 is passed where fixed-length parameters put
 * their length, and checkValueLength then applies the 0 to 26 range, so a 27-character name is
 * rejected.
 */
package br.com.alvonia.gpinpad;

/**
 * <p>
 * Card Holder Name
 * <p>
 * <ul>
 * <li>PP ID: <b>32853</b></li>
 * <li>Type: <b>A</b></li>
 * <li>Length: <b>0 to 26</b> characters</li>
 * </ul> 
 */
public final class PP_CHNAME extends Parameter.StringParameter
{
	public static final int ID = 0x8055;
	static final int MAX_LEN = 26;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_CHNAME(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_CHNAME(Parameter parameter)
	{
		super(parameter, ID, StringType.A, 0, MAX_LEN);
	}
	
	PP_CHNAME(String value)
	{
		super(ID, StringType.A, -1, value);
		checkValueLength(value, 0, MAX_LEN);
	}
}
