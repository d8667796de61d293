/*
 * Fixed-code exception: its no-argument constructor hands PP_INVPARM to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaInvParamException extends LorvaRiaException
{
	public LorvaRiaInvParamException(){
		super(PP_INVPARM);
	}
}
