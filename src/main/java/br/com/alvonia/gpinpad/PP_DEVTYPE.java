/*
 * Numeric parameter with id 0x8060 that holds a two-digit device type code. The code is read once
 * into typeCode, either from incoming data or from a constructor argument. getType, toString and
 * equality all work from that field. Codes without an enum constant, such as 7, stay valid and
 * have no Type.
 */
package br.com.alvonia.gpinpad;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * Device Type
 * <p>
 * <ul>
 * <li>PP ID: <b>32864</b></li>
 * <li>Type: <b>N</b></li>
 * <li>Length: <b>2</b> digits</li>
 * </ul> 
 */
public final class PP_DEVTYPE extends Parameter
{
	public static final int ID = 0x8060;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_DEVTYPE(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// LOCAL MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	final int typeCode;
	
    //------------------------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    //------------------------------------------------------------------------------------------------------------------

	PP_DEVTYPE(Parameter parameter)
	{
		super(ID, parameter);
		AbecsBuffer pdata = getParamData();
		
		Buffer.State state = pdata.mark();
		// Exactly two characters are required. The length is checked before any read, so the
		// position is unchanged when this throws.
		if (pdata.availableRead() != 2) {
			throw new ProtocolException("Invalid data length: %d (expected: 2)", pdata.availableRead());
		}
		try {
			// The reset in finally puts the read position back, so the raw data can still be read
			// from the start.
			typeCode = pdata.readN(2).intValue();
		} finally {
			pdata.reset(state);
		}
	}
	
	PP_DEVTYPE(int typeCode)
	{
		super(ID, 2);
		// Two decimal digits allow 0 to 99, so 100 and negative codes are rejected before anything
		// is written.
		if ((typeCode < 0) || (typeCode > 99)) {
			throw new IllegalArgumentException("Invalid code: " + typeCode);
		}
		
		// Fills the 2-wide buffer reserved by super(ID, 2); the field is assigned only after the
		// write succeeds.
		getParamData().writeN(2, typeCode);
		this.typeCode = typeCode;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// INSTANCE METHODS
	//------------------------------------------------------------------------------------------------------------------

	public Type getType()
	{
		// Returns null for codes 7, 8, 9 and every code above 10.
		return Type.getInstance(typeCode);
	}
	
	public int getTypeCode()
	{
		return typeCode;
	}

	@Override
	public String toString()
	{
		// Code 10 prints as "10 (TABLET)", while 7 prints as just "7".
		return String.format("%d%s", typeCode, getType() == null ? "" : String.format(" (%s)", getType().name()));
	}
		
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) { return true; }
		// Only objects of exactly this class are equal, and only with the same code; hashCode uses
		// the same field, so equal objects hash alike.
		if ((obj == null) || (getClass() != obj.getClass())) { return false; }
		PP_DEVTYPE that = (PP_DEVTYPE)obj;
		return (typeCode == that.typeCode);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(typeCode);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//------------------------------------------------------------------------------------------------------------------
	
	public static enum Type
	{
		CARD		(0),
		SMARTPHONE	(1),
		TAG			(2),
		SMARTWATCH	(3),
		MOBILE_TAG	(4),
		SMARTBAND	(5),
		CASE		(6),
		TABLET		(10);
		
		/**
		 * Filled by the static block after all eight constants exist; TABLET is stored under 10,
		 * not 7.
		 */
		static Map<Integer, Type> MAP = new HashMap<>();
		static {
			for (Type value : values()) {
				MAP.put(value.code, value);
			}
		}
		
		public static Type getInstance(int code)
		{
			return MAP.get(code);
		}
		
		final int code;
		
		Type(int code)
		{
			this.code = code;
		}
		
		public int getCode()
		{
			return code;
		}
		
		@Override
		public String toString()
		{
			return name();
		}
	}
}
