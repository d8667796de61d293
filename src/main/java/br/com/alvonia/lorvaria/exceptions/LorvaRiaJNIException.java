/*
 * Fixed-code exception: its no-argument constructor hands PP_JNIERR to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaJNIException extends LorvaRiaException
{
	public LorvaRiaJNIException(){
		super(PP_JNIERR);
	}
}
