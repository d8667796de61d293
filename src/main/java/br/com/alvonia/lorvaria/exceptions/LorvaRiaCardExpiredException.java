/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDEXPIRED to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardExpiredException extends LorvaRiaException
{
	public LorvaRiaCardExpiredException(){
		super(PP_CARDEXPIRED);
	}
}
