/*
 * Fixed-code exception: its no-argument constructor hands PP_CTLSSCOMMERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCTLSSCommErrException extends LorvaRiaException
{
	public LorvaRiaCTLSSCommErrException(){
		super(PP_CTLSSCOMMERR);
	}
}
