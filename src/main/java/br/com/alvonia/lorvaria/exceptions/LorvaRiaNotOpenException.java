/*
 * Fixed-code exception: its no-argument constructor hands PP_NOTOPEN to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaNotOpenException extends LorvaRiaException
{
	public LorvaRiaNotOpenException(){
		super(PP_NOTOPEN);
	}
}
