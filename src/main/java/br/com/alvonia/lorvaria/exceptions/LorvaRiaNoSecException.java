/*
 * Fixed-code exception: its no-argument constructor hands PP_NOSEC to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaNoSecException extends LorvaRiaException
{
	public LorvaRiaNoSecException(){
		super(PP_NOSEC);
	}
}
