/*
 * Fixed-code exception: its no-argument constructor hands PP_ALREADYOPEN to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaAlreadyOpenException extends LorvaRiaException
{
	public LorvaRiaAlreadyOpenException(){
		super(PP_ALREADYOPEN);
	}
}
