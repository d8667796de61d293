/*
 * Builds a menu request that carries an optional timeout, an optional display message and one or
 * more distinct options, and wraps the pinpad's reply in a typed response. Each setter checks its
 * input by test-writing it into a scratch AbecsBuffer and returns the command, so calls can be
 * chained. The first getCLRDATA call serializes the fields and caches the buffer. After that,
 * every setter throws IllegalStateException. The nested Response takes the chosen value from a
 * successful MNU reply, or the message from an NTM notification.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class MNU extends Command
{
	private static final String ID = "MNU";
	
	/**
	 * Insertion order is kept, so options are serialized and printed in the order they were added.
	 * The read-only view returned by getOptions also shows options added later.
	 */
	private final Set<String> options = new LinkedHashSet<>();
	private final Set<String> roOptions = Collections.unmodifiableSet(options);
	/**
	 * Null until getCLRDATA builds it; once it is set, the command no longer accepts changes.
	 */
	private AbecsBuffer clrData = null;
	private Integer timeout = null;
	private String dspMsg = null;
	
	public MNU(String option)
	{
		super(ID, true);
		// A first option is required and nothing removes options, so the option set is never
		// empty.
		addOption(option);
	}
	
	public Integer getTimeout()
	{
		return timeout;
	}
	
	public MNU setTimeout(int timeout) throws IllegalStateException
	{
		// A timeout can be set only once and only before serialization; the accepted range is 0 to
		// 255, so 300 is rejected.
		if ((clrData != null) || (this.timeout != null)) {
			throw new IllegalStateException("Timeout already set");
		}
		if ((timeout < 0) || (timeout > 0xFF)) {
			throw new IllegalArgumentException("Invalid timeout: " + timeout);
		}
		this.timeout = timeout;
		return this;
	}
	
	public Set<String> getOptions()
	{
		return roOptions;
	}
	
	public MNU addOption(String option) throws IllegalStateException, IllegalArgumentException
	{
		if (clrData != null) {
			throw new IllegalStateException("Option menu already set");
		}
		if ((option == null) || option.trim().isEmpty()) {
			throw new IllegalArgumentException("Null/Empty option");
		}
		
		// Trimming happens before the duplicate check, so " Yes " and "Yes" count as the same
		// option.
		option = option.trim();
		try {
			// Any RuntimeException from writing the option into a 24-wide field is rethrown as
			// IllegalArgumentException, and the option is not added.
			new AbecsBuffer(24).writeS(24, option);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Invalid option: " + option, e);
		}
		if (!options.add(option)) {
			throw new IllegalArgumentException("Option already added: " + option);
		}
		
		return this;
	}
	
	public String getDspMsg()
	{
		return dspMsg;
	}
	
	public MNU setDspMsg(String message) throws IllegalStateException
	{
		if ((clrData != null) || (dspMsg != null)) {
			throw new IllegalStateException("dspMsg already set");
		}
		if ((message == null) || message.trim().isEmpty()) {
			throw new IllegalArgumentException("Null/Empty dspMsg");
		}
		
		message = message.trim();
		try {
			// Same scratch-write check as for options, but with a 128-wide field.
			new AbecsBuffer(128).writeS(128, message, true);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Invalid dspMsg: " + message, e);
		}
		dspMsg = message;
		
		return this;
	}
	
	@Override
	public Response send(Connection connection) throws IOException
	{
		return (Response)super.send(connection);
	}
	
	@Override
	protected AbecsBuffer getCLRDATA()
	{
		// Built once, in this order: timeout, display message, then each option in insertion
		// order. Later calls return the same cached buffer.
		if (clrData == null) {
			AbecsBuilder builder = new AbecsBuilder(ID);
			
			if (timeout != null) {
				builder.addParameter(new SPE_TIMEOUT(timeout));
			}
			if (dspMsg != null) {
				builder.addParameter(new SPE_DSPMSG(dspMsg));
			}
			for (String option : options) {
				builder.addParameter(new SPE_MNUOPT(option));
			}
			
			clrData = builder.build();
		}
		return clrData;
	}
	
	@Override
	public Response readResponse(Connection connection) throws IOException
	{
		br.com.alvonia.gpinpad.Response response = super.readResponse(connection);
		// A null from the base read is passed through; any other response is rewrapped so callers
		// get the menu-specific fields.
		return (response == null) ? null : new Response(response);
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(super.toString());
		int count;
		
		builder.append(" { ");
		builder.append("SPE_TIMEOUT: ");
		builder.append((timeout != null) ? Integer.toString(timeout) : "(undefined)");
		builder.append(", ");
		builder.append("SPE_DSPMSG: ");
		// A message with a carriage return between A and B prints as "A\rB", with a literal
		// backslash, so the output stays on one line.
		builder.append((dspMsg != null) ? String.format("\"%s\"", dspMsg.replaceAll(Pattern.quote("\r"), "\\\\r")) :
				"(undefined)");
		builder.append(", ");
		count = 0;
		for (String option : options) {
			if (count++ > 0)  builder.append(", ");
			builder.append("SPE_MNUOPT");
			builder.append(": \"");
			builder.append(option);
			builder.append("\"");
		}
		builder.append(" }");
		
		return builder.toString();
	}
	
	
	//------------------------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//------------------------------------------------------------------------------------------------------------------
	
	public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse
	{
		private final String notificationMessage;
		private final Integer value;
		
		Response(br.com.alvonia.gpinpad.Response response)
		{
			super(response);
			// Only an OK reply with the MNU id carries a value; the notification message stays
			// null on this path.
			if (response.getId().equals(MNU.ID)
					&& (getStatusCode() == br.com.alvonia.gpinpad.Response.Status.OK.getCode())) {
				notificationMessage = null;
				// The parameter with id 32845 is cast to PP_VALUE. If it is missing, that is a
				// protocol error. Its string form must parse as a decimal integer, so "03" gives
				// 3.
				PP_VALUE pp_value = (PP_VALUE)getFirstParameter(32845);
				if (pp_value == null) {
					throw new ProtocolException("PP_VALUE not present");
				}
				try {
					value = Integer.parseInt(pp_value.toString());
				} catch (NumberFormatException e) {
					throw new ProtocolException("Expected numeric value for PP_VALUE (given: \"%s\")", pp_value);
				}
			} else {
				value = null;
				// Any other reply leaves value null. An NTM reply is cast to Notification to keep
				// its message; every other id leaves both fields null.
				if (response.getId().equals("NTM")) {
					br.com.alvonia.gpinpad.Response.Notification notification =
							(br.com.alvonia.gpinpad.Response.Notification)response;
					
					notificationMessage = notification.getMessage();
				} else {
					notificationMessage = null;
				}
			}
		}
		
		public Integer getValue()
		{
			return value;
		}
		
		public String getNotificationMessage()
		{
			return notificationMessage;
		}
		
		@Override
		public MNU getCommand()
		{
			return (MNU)super.getCommand();
		}
		
		@Override
		public String toString()
		{
			// NTM replies print through Notification and replies with other ids use the generic
			// form. MNU replies add PP_VALUE only when the status is OK.
			if (getId().equals("NTM")) {
				return new br.com.alvonia.gpinpad.Response.Notification(this).toString();
			} else if (!getId().equals(MNU.ID)) {
				return super.toString();
			}
			
			StringBuilder builder = new StringBuilder(super.toString());
			
			if (getStatus() == br.com.alvonia.gpinpad.Response.Status.OK) {
				builder.append(" { ");
				builder.append("PP_VALUE");
				builder.append(": ");
				builder.append(value);
				builder.append(" }");
			}
			
			return builder.toString();
		}
	}
}
