/*
 * Fixed-code exception: its no-argument constructor hands PP_CANCEL to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCancelException extends LorvaRiaException
{
	public LorvaRiaCancelException(){
		super(PP_CANCEL);
	}
}
