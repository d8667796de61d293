/*
 * Fixed-code exception: its no-argument constructor hands PP_NOSAM to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaNoSamException extends LorvaRiaException
{
	public LorvaRiaNoSamException(){
		super(PP_NOSAM);
	}
}
