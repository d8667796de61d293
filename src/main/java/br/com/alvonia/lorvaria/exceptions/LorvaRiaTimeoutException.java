/*
 * A no-argument exception whose constructor passes PP_TIMEOUT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaTimeoutException extends LorvaRiaException
{
	public LorvaRiaTimeoutException(){
		super(PP_TIMEOUT);
	}
}
