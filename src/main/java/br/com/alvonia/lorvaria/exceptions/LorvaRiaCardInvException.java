/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDINV to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardInvException extends LorvaRiaException
{
	public LorvaRiaCardInvException(){
		super(PP_CARDINV);
	}
}
