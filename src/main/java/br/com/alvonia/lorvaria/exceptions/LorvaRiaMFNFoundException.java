/*
 * Fixed-code exception: its no-argument constructor hands PP_MFNFOUND to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaMFNFoundException extends LorvaRiaException
{
	public LorvaRiaMFNFoundException(){
		super(PP_MFNFOUND);
	}
}
