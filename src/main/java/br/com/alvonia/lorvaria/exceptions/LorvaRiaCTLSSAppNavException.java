/*
 * Fixed-code exception: its no-argument constructor hands PP_CTLSSAPPNAV to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCTLSSAppNavException extends LorvaRiaException
{
	public LorvaRiaCTLSSAppNavException(){
		super(PP_CTLSSAPPNAV);
	}
}
