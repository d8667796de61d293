/*
 * Fixed-code exception: its no-argument constructor hands PP_CTLSSINVALIDAT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCTLSSInvalidatException extends LorvaRiaException
{
	public LorvaRiaCTLSSInvalidatException(){
		super(PP_CTLSSINVALIDAT);
	}
}
