/*
 * Unchecked exception whose constructors format the message mask only when arguments are given, so
 * a mask that contains % and has no arguments is kept literally.
 */
package br.com.alvonia.gpinpad.api.lite;

public class OverflowException
		extends RuntimeException
{

	public OverflowException()
	{
		/* Do nothing */
	}

	public OverflowException(String messageMask, Object... args)
	{ super(args.length == 0 ? messageMask : String.format(messageMask, args)); }

	public OverflowException(Throwable cause)
	{ super(cause); }

	public OverflowException(Throwable cause, String messageMask, Object ... args)
	{ super(args.length == 0 ? messageMask : String.format(messageMask, args), cause); }

}
