/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDBLOCKED to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardBlockedException extends LorvaRiaException
{
	public LorvaRiaCardBlockedException(){
		super(PP_CARDBLOCKED);
	}
}
