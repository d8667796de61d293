/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDAPPNAV to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardAppNavException extends LorvaRiaException
{
	public LorvaRiaCardAppNavException(){
		super(PP_CARDAPPNAV);
	}
}
