/*
 * Fixed-code exception: its no-argument constructor hands PP_CTLSSAPPNAUT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCTLSSAppNautException extends LorvaRiaException
{
	public LorvaRiaCTLSSAppNautException(){
		super(PP_CTLSSAPPNAUT);
	}
}
