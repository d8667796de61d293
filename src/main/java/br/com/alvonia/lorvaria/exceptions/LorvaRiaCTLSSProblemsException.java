/*
 * Fixed-code exception: its no-argument constructor hands PP_CTLSSPROBLEMS to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCTLSSProblemsException extends LorvaRiaException
{
	public LorvaRiaCTLSSProblemsException(){
		super(PP_CTLSSPROBLEMS);
	}
}
