/*
 * Fixed-code exception: its no-argument constructor hands PP_NOFUNC to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaNoFuncException extends LorvaRiaException
{
	public LorvaRiaNoFuncException(){
		super(PP_NOFUNC);
	}
}
