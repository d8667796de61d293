/*
 * Fixed-code exception: its no-argument constructor hands PP_DATANOTFOUND to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaDataNotFoundException extends LorvaRiaException
{
	public LorvaRiaDataNotFoundException(){
		super(PP_DATANOTFOUND);
	}
}
