/*
 * A no-argument exception whose constructor passes PP_UNKNOWNSTAT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaUnknownStatException extends LorvaRiaException
{
	public LorvaRiaUnknownStatException(){
		super(PP_UNKNOWNSTAT);
	}
}
