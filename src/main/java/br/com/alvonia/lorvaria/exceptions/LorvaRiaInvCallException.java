/*
 * Fixed-code exception: its no-argument constructor hands PP_INVCALL to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaInvCallException extends LorvaRiaException
{
	public LorvaRiaInvCallException(){
		super(PP_INVCALL);
	}
}
