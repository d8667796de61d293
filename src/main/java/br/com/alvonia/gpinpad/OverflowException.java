/*
 * Unchecked exception whose message constructors call String.format only when arguments are given,
 * so a message with a bare % and no arguments is used as is.
 */
package br.com.alvonia.gpinpad;

public class OverflowException extends RuntimeException
{
	public OverflowException()
	{
		super();
	}
	
	public OverflowException(String message, Object... args)
	{
		super((args.length == 0) ? message : String.format(message, args));
	}
	
	public OverflowException(Throwable cause)
	{
		super(cause);
	}
	
	public OverflowException(Throwable cause, String message, Object... args)
	{
		super((args.length == 0) ? message : String.format(message, args), cause);
	}
}
