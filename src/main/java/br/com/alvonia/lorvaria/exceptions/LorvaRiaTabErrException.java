/*
 * A no-argument exception whose constructor passes PP_TABERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaTabErrException extends LorvaRiaException
{
	public LorvaRiaTabErrException(){
		super(PP_TABERR);
	}
}
