/*
 * Raw-data parameter with id 0x805A of exactly 900 bytes. The no-argument constructor fills it
 * with new random bytes. The parsing constructor passes 900 as both bounds for an incoming value.
 */
package br.com.alvonia.gpinpad;

import java.security.SecureRandom;

/**
 * Large Random Number.
 */
public final class PP_BIGRAND extends Parameter.RawDataParameter
{
	public static final int ID = 0x805A;
	static final int SIZE = 900;
	
	//------------------------------------------------------------------------------------------------------------------
	// STATIC MEMBERS
	//------------------------------------------------------------------------------------------------------------------
	
	static final Factory FACTORY = parameter -> new PP_BIGRAND(parameter);
	
	private static byte[] generateRandomData(int len)
	{
		byte[] random = new byte[len];
		// Each call creates a new SecureRandom and fills every byte of the requested array.
		new SecureRandom().nextBytes(random);
		return random;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------
	
	PP_BIGRAND()
	{
		super(ID, generateRandomData(SIZE), SIZE, SIZE);
	}
	
	PP_BIGRAND(Parameter parameter)
	{
		super(ID, parameter, SIZE, SIZE);
	}
}
