/*
 * Passes PP_NOTIFY up to LorvaRiaException and stores the given text, as received, in the public
 * mNotifyText field.
 */
package br.com.alvonia.lorvaria.exceptions;

import br.com.alvonia.lorvaria.LorvaRiaException;

public class LorvaRiaNotifyException extends LorvaRiaException
{
	public String mNotifyText;

	public LorvaRiaNotifyException(String notifyText){
		super(PP_NOTIFY);
		mNotifyText = notifyText;
	}
}
