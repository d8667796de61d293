/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDNOTEFFECT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardNotEffectException extends LorvaRiaException
{
	public LorvaRiaCardNotEffectException(){
		super(PP_CARDNOTEFFECT);
	}
}
