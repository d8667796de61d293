/*
 * Fixed-code exception: its no-argument constructor hands PP_CTLSSMULTIPLE to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCTLSSMultipleException extends LorvaRiaException
{
	public LorvaRiaCTLSSMultipleException(){
		super(PP_CTLSSMULTIPLE);
	}
}
