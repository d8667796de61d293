/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDINVDATA to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardInvDataException extends LorvaRiaException
{
	public LorvaRiaCardInvDataException(){
		super(PP_CARDINVDATA);
	}
}
