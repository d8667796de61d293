/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDINVALIDAT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardInvalidatException extends LorvaRiaException
{
	public LorvaRiaCardInvalidatException(){
		super(PP_CARDINVALIDAT);
	}
}
