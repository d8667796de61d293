/*
 * Fixed-code exception: its no-argument constructor hands PP_ERRFALLBACK to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaErrFallbackException extends LorvaRiaException
{
	public LorvaRiaErrFallbackException(){
		super(PP_ERRFALLBACK);
	}
}
