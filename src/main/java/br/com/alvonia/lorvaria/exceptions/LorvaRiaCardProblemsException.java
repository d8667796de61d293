/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDPROBLEMS to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardProblemsException extends LorvaRiaException
{
	public LorvaRiaCardProblemsException(){
		super(PP_CARDPROBLEMS);
	}
}
