/*
 * Fixed-code exception: its no-argument constructor hands PP_NOAPPLIC to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaNoApplicException extends LorvaRiaException
{
	public LorvaRiaNoApplicException(){
		super(PP_NOAPPLIC);
	}
}
