/*
 * Fixed-code exception: its no-argument constructor hands PP_ERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaErrException extends LorvaRiaException
{
	public LorvaRiaErrException(){
		super(PP_ERR);
	}
}
