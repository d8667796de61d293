/*
 * Fixed-code exception: its no-argument constructor hands PP_INTERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaIntErrException extends LorvaRiaException
{
	public LorvaRiaIntErrException(){
		super(PP_INTERR);
	}
}
