/*
 * Fixed-code exception: its no-argument constructor hands PP_NOBALANCE to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaNoBalanceException extends LorvaRiaException
{
	public LorvaRiaNoBalanceException(){
		super(PP_NOBALANCE);
	}
}
