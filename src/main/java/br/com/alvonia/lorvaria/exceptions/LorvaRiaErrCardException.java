/*
 * Fixed-code exception: its no-argument constructor hands PP_ERRCARD to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaErrCardException extends LorvaRiaException
{
	public LorvaRiaErrCardException(){
		super(PP_ERRCARD);
	}
}
