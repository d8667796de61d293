/*
 * Fixed-code exception: its no-argument constructor hands PP_ERRPIN to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaErrPinException extends LorvaRiaException
{
	public LorvaRiaErrPinException(){
		super(PP_ERRPIN);
	}
}
