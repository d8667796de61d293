/*
 * Alphanumeric parameter with id 0x8005 of exactly 10 characters; its first two characters are
 * read as capability flags. Each accessor rereads the string form. A value too short for the
 * position it needs gives false or null instead of an exception.
 */
package br.com.alvonia.gpinpad;

/**
 * <p>
 * Pinpad Capabilities
 * <p>
 * <ul>
 * <li>PP ID: <b>32773</b></li>
 * <li>Type: <b>A</b></li>
 * <li>Length: <b>10</b> characters</li>
 * </ul> 
 */
public final class PP_CAPAB extends Parameter.StringParameter
{
	static final int FIELD_LEN = 10;
	public static final int ID = 0x8005;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_CAPAB(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_CAPAB(Parameter parameter)
	{
		super(parameter, ID, StringType.A, FIELD_LEN, FIELD_LEN);
	}
	
	PP_CAPAB(String value)
	{
		super(ID, StringType.A, FIELD_LEN, value);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// INSTANCE METHODS
	//------------------------------------------------------------------------------------------------------------------
	
	public boolean hasCTLS()
	{
		String value = toString();
		// Any first character other than '0' counts as contactless support.
		return (value.length() > 0) && (value.charAt(0) != '0');
	}
	
	public boolean hasGraphicDisplay()
	{
		String value = toString();
		// Any second character other than '0' counts, so '3' gives true here while
		// getGraphicDisplayType returns null.
		return (value.length() > 1) && (value.charAt(1) != '0');
	}
	
	public GraphicDisplayType getGraphicDisplayType()
	{
		String value = toString();

		if (value.length() < 2) {
			return null;
		}
		// Only '1' and '2' map to an enum value; '0' or any other character gives null. A value
		// starting "02" gives COLOR, and hasCTLS returns false for it.
		switch (value.charAt(1)) {
			case '1':
				return GraphicDisplayType.MONOCHROME;
			case '2':
				return GraphicDisplayType.COLOR;
			default:
				return null;
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//------------------------------------------------------------------------------------------------------------------
	
	public enum GraphicDisplayType {
		MONOCHROME, COLOR
	}
}
