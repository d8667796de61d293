/*
 * Fixed-code exception: its no-argument constructor hands PP_EXECERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaExecErrorException extends LorvaRiaException
{
	public LorvaRiaExecErrorException(){
		super(PP_EXECERR);
	}
}
