/*
 * Date parameter with id 0x805D. Each constructor only passes the id, with a parsed parameter, no
 * argument, a digit string, or year, month and day, to DateParameter. DateParameter does all the
 * encoding and checking.
 */
package br.com.alvonia.gpinpad;

/**
 * <p>
 * Card Expiration Date
 * <p>
 * <ul>
 * <li>PP ID: <b>32861</b></li>
 * </ul> 
 */
public final class PP_CARDEXP extends Parameter.DateParameter
{
	public static final int ID = 0x805D;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_CARDEXP(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_CARDEXP(Parameter parameter)
	{
		super(ID, parameter);
	}

	PP_CARDEXP()
	{
		super(ID);
	}
	
	PP_CARDEXP(String digits)
	{
		super(ID, digits);
	}
	
	PP_CARDEXP(int year, int month, int day)
	{
		super(ID, year, month, day);
	}
}
