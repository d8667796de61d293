/*
 * Key-map parameter with id 0x8034. Both constructors are marked deprecated. They only pass the
 * id, with either a parsed parameter or a string value, to KeyMapParameter, which does all the
 * decoding and checking.
 */
package br.com.alvonia.gpinpad;

/**
 * <ul>
 * <li>PP ID: <b>32820</b></li>
 * </ul> 
 */
public final class PP_DKPTDESP extends Parameter.KeyMapParameter
{
	public static final int ID = 0x8034;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_DKPTDESP(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	@Deprecated
	PP_DKPTDESP(Parameter parameter)
	{
		super(ID, parameter);
	}
	
	@Deprecated
	PP_DKPTDESP(String value)
	{
		super(ID, value);
	}
}
