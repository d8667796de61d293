/*
 * Fixed-code exception: its no-argument constructor hands PP_MFERRFMT to LorvaRiaException.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaMFErrFmtException extends LorvaRiaException
{
	public LorvaRiaMFErrFmtException(){
		super(PP_MFERRFMT);
	}
}
