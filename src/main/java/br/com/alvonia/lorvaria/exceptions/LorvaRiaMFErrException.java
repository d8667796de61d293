/*
 * Fixed-code exception: its no-argument constructor hands PP_MFERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaMFErrException extends LorvaRiaException
{
	public LorvaRiaMFErrException(){
		super(PP_MFERR);
	}
}
