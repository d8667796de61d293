/*
 * Fixed-code exception: its no-argument constructor hands PP_MCDATAERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaMCDataErrException extends LorvaRiaException
{
	public LorvaRiaMCDataErrException(){
		super(PP_MCDATAERR);
	}
}
