/*
 * A no-argument exception whose constructor passes PP_VCINVCURR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaVCInvCurrException extends LorvaRiaException
{
	public LorvaRiaVCInvCurrException(){
		super(PP_VCINVCURR);
	}
}
