/*
 * Fixed-code exception: its no-argument constructor hands PP_INVMODEL to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaInvModelException extends LorvaRiaException
{
	public LorvaRiaInvModelException(){
		super(PP_INVMODEL);
	}
}
