/*
 * Alphanumeric parameter with id 0x8009 of exactly 16 characters. The parsing constructor passes
 * 16 as both the minimum and the maximum, and the value constructor passes 16 as the fixed length.
 * Checking values of any other length is left to the superclass.
 */
package br.com.alvonia.gpinpad;

/**
 * <p>
 * Application Version
 * <p>
 * <ul>
 * <li>PP ID: <b>32777</b></li>
 * <li>Type: <b>A</b></li>
 * <li>Length: <b>16</b> characters</li>
 * </ul> 
 */
public final class PP_APPVERS extends Parameter.StringParameter
{
	/**
	 * Shared by both constructors, so changing it changes the accepted length for incoming and
	 * built values alike.
	 */
	static final int FIELD_LEN = 16;
	public static final int ID = 0x8009;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_APPVERS(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_APPVERS(Parameter parameter)
	{
		super(parameter, ID, StringType.A, FIELD_LEN, FIELD_LEN);
	}
	
	PP_APPVERS(String value)
	{
		super(ID, StringType.A, FIELD_LEN, value);
	}
}
