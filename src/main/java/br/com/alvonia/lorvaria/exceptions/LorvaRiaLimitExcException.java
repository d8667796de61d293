/*
 * Fixed-code exception: its no-argument constructor hands PP_LIMITEXC to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaLimitExcException extends LorvaRiaException
{
	public LorvaRiaLimitExcException(){
		super(PP_LIMITEXC);
	}
}
