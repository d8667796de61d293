/*
 * Fixed-code exception: its no-argument constructor hands PP_ERRMAXAID to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaErrMaxAidException extends LorvaRiaException
{
	public LorvaRiaErrMaxAidException(){
		super(PP_ERRMAXAID);
	}
}
