/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDNAUTH to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardNAuthException extends LorvaRiaException
{
	public LorvaRiaCardNAuthException(){
		super(PP_CARDNAUTH);
	}
}
