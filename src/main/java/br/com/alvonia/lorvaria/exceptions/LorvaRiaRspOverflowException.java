/*
 * A no-argument exception whose constructor passes PP_RSPOVRFL to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaRspOverflowException extends LorvaRiaException
{
	public LorvaRiaRspOverflowException(){
		super(PP_RSPOVRFL);
	}
}
