/*
 * Fixed-code exception: its no-argument constructor hands PP_INVAMOUNT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaInvAmountException extends LorvaRiaException
{
	public LorvaRiaInvAmountException(){
		super(PP_INVAMOUNT);
	}
}
