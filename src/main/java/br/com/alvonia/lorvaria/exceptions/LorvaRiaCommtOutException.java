/*
 * Fixed-code exception: its no-argument constructor hands PP_COMMTOUT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCommtOutException extends LorvaRiaException
{
	public LorvaRiaCommtOutException(){
		super(PP_COMMTOUT);
	}
}
