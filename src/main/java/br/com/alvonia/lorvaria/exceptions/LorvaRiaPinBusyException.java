/*
 * A no-argument exception whose constructor passes PP_PINBUSY to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaPinBusyException extends LorvaRiaException
{
	public LorvaRiaPinBusyException(){
		super(PP_PINBUSY);
	}
}
