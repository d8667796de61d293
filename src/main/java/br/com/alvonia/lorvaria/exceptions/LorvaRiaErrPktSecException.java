/*
 * Fixed-code exception: its no-argument constructor hands PP_ERRPKTSEC to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaErrPktSecException extends LorvaRiaException
{
	public LorvaRiaErrPktSecException(){
		super(PP_ERRPKTSEC);
	}
}
