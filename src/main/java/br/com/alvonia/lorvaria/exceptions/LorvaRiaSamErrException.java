/*
 * A no-argument exception whose constructor passes PP_SAMERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaSamErrException extends LorvaRiaException
{
	public LorvaRiaSamErrException(){
		super(PP_SAMERR);
	}
}
