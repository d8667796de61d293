/*
 * A no-argument exception whose constructor passes PP_TABEXP to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaTabExpException extends LorvaRiaException
{
	public LorvaRiaTabExpException(){
		super(PP_TABEXP);
	}
}
