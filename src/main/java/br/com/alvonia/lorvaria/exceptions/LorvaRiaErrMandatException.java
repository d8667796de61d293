/*
 * Fixed-code exception: its no-argument constructor hands PP_ERRMANDAT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaErrMandatException extends LorvaRiaException
{
	public LorvaRiaErrMandatException(){
		super(PP_ERRMANDAT);
	}
}
