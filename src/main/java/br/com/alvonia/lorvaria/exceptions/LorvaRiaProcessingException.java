/*
 * A no-argument exception whose constructor passes PP_PROCESSING to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaProcessingException extends LorvaRiaException
{
	public LorvaRiaProcessingException(){
		super(PP_PROCESSING);
	}
}
