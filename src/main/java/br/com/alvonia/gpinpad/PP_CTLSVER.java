/*
 * Alphanumeric parameter with id 0x8011 that holds 0 to 20 characters. The parsing constructor
 * lets the superclass enforce the bounds. The value constructor passes -1 in the fixed-length slot
 * and then calls checkValueLength, so an empty string passes and 21 characters fail.
 */
package br.com.alvonia.gpinpad;

/**
 * <ul>
 * <li>PP ID: <b>32785</b></li>
 * <li>Type: <b>A</b></li>
 * <li>Length: <b>0 to 20</b> characters</li>
 * </ul> 
 */
public final class PP_CTLSVER extends Parameter.StringParameter
{
	public static final int ID = 0x8011;
	static final int MAX_LEN = 20;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_CTLSVER(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_CTLSVER(Parameter parameter)
	{
		super(parameter, ID, StringType.A, 0, MAX_LEN);
	}
	
	PP_CTLSVER(String value)
	{
		super(ID, StringType.A, -1, value);
		checkValueLength(value, 0, MAX_LEN);
	}
}
