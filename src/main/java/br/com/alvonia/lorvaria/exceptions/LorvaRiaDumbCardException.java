/*
 * Fixed-code exception: its no-argument constructor hands PP_DUMBCARD to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaDumbCardException extends LorvaRiaException
{
	public LorvaRiaDumbCardException(){
		super(PP_DUMBCARD);
	}
}
