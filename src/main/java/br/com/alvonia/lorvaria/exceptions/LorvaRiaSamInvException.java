/*
 * A no-argument exception whose constructor passes PP_SAMINV to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaSamInvException extends LorvaRiaException
{
	public LorvaRiaSamInvException(){
		super(PP_SAMINV);
	}
}
