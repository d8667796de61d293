/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDAPPNAUT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardAppNautException extends LorvaRiaException
{
	public LorvaRiaCardAppNautException(){
		super(PP_CARDAPPNAUT);
	}
}
