/*
 * Fixed-code exception: its no-argument constructor hands PP_COMMERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCommErrException extends LorvaRiaException
{
	public LorvaRiaCommErrException(){
		super(PP_COMMERR);
	}
}
