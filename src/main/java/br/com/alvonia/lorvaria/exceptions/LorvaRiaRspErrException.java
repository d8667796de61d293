/*
 * A no-argument exception whose constructor passes PP_RSPERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaRspErrException extends LorvaRiaException
{
	public LorvaRiaRspErrException(){
		super(PP_RSPERR);
	}
}
