/*
 * Alphanumeric parameter with id 0x8051 of up to 120 characters, split into 6-character records
 * and exposed as a read-only list. Both constructors reject any length that is not a multiple of 6
 * and fill the list in order, so it holds at most 20 records.
 */
package br.com.alvonia.gpinpad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <ul>
 * <li>PP ID: <b>32849</b></li>
 * <li>Type: <b>A</b></li>
 * <li>Length: <b>between 0 and 120</b></li>
 * </ul>
 * <ul>
 * <li>This parameter holds a concatenation of records of 6 characters each.</li>
 * <li>This function does not verify the integrity or validity of returned values</li>
 * </ul>
 */
public final class PP_AIDTABINFO extends Parameter.StringParameter
{
	public static final int ID = 0x8051;
	static final int MAX_LEN = 120;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_AIDTABINFO(parameter);
	
	//------------------------------------------------------------------------------------------------------------------
	// LOCAL MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	private final List<String> records = new ArrayList<>();
	/**
	 * Callers get this view, so they can read the records but cannot change them.
	 */
	private final List<String> roRecords = Collections.unmodifiableList(records);
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_AIDTABINFO(Parameter parameter)
	{
		super(parameter, ID, StringType.A, 0, MAX_LEN);
		
		AbecsBuffer pdata = getParamData();
		// The mark and the reset in finally leave the read position as it was, so later reads of
		// the raw value still start at the beginning.
		Buffer.State state = pdata.mark();
		
		int len = pdata.availableRead();
		// len - (len / 6) * 6 is the remainder after dividing by 6. For example, 18 leaves 0 and
		// passes, while 13 leaves 1 and is rejected. An empty value passes and gives no records.
		if ((len - ((len / 6) * 6)) != 0) {
			throw new ProtocolException("Invalid info length: %d (not a multiple of 6)", len);
		}
		try {
			while (pdata.availableRead() > 0) {
				records.add(pdata.readA(6));
			}
		} finally {
			pdata.reset(state);
		}
	}
	
	PP_AIDTABINFO(String value)
	{
		super(ID, StringType.A, -1, value);
		checkValueLength(value, 0, MAX_LEN);
		// A null value skips splitting and leaves the list empty.
		if (value != null) {
			if ((value.length() - ((value.length() / 6) * 6)) != 0) {
				throw new IllegalArgumentException(String.format
						("Invalid info length: %d (not a multiple of 6)", value.length()));
			}
			// Each substring fits because the length is a multiple of 6; "ABCDEF123456" gives
			// "ABCDEF" and "123456".
			for (int i = 0; i < value.length(); i += 6) {
				records.add(value.substring(i, i + 6));
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// INSTANCE METHODS
	//------------------------------------------------------------------------------------------------------------------
	
	public List<String> getRecords()
	{
		return roRecords;
	}
}
