/*
 * Fixed-code exception: its no-argument constructor hands PP_NOCARD to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaNoCardException extends LorvaRiaException
{
	public LorvaRiaNoCardException(){
		super(PP_NOCARD);
	}
}
