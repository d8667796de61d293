/*
 * Fixed-code exception: its no-argument constructor hands PP_CARDERRSTRUCT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaCardErrStructException extends LorvaRiaException
{
	public LorvaRiaCardErrStructException(){
		super(PP_CARDERRSTRUCT);
	}
}
