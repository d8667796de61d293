/*
 * Builds the OPN command in plain or secure mode. In secure mode, the request carries an RSA
 * public key, written into the request buffer once at construction. The key comes from a new
 * 2048-bit pair with exponent 65537, or from a pair passed to the package-private constructor. The
 * nested Response reads the reply. An empty payload makes it call Connection.setSecure with null.
 * A payload holding an encrypted block is decrypted with the command's private key, and the result
 * is passed to Connection.setSecure.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class OPN extends Command
{
	private static final String ID = "OPN";
	
	private final boolean secure;
	private final RSAPublicKey publicKey;
	private final RSAPrivateKey privateKey;
	/**
	 * Filled entirely in the constructor; getCLRDATA returns this same buffer on every send.
	 */
	private final AbecsBuffer clrdata;
	
	OPN(final KeyPair keyPair)
	{
		super(ID, false);

		if (keyPair == null) {
			throw new IllegalArgumentException("Missing key pair");
		}
		
		secure = true;
		clrdata = new AbecsBuffer();
		clrdata.writeA(3, ID);
		// Both keys must be assigned before writeSecurePayload, which reads publicKey.
		publicKey = (RSAPublicKey)keyPair.getPublic();
		privateKey = (RSAPrivateKey)keyPair.getPrivate(); 
		writeSecurePayload();
	}
	
	public OPN(final boolean secure)
	{
		super(ID, false); 

		this.secure = secure;
		clrdata = new AbecsBuffer();
		clrdata.writeA(3, ID);
		if (secure) {
			KeyPairGenerator keyPairGenerator;
			try {
				keyPairGenerator = KeyPairGenerator.getInstance("RSA");
				keyPairGenerator.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
				
				final KeyPair keyPair = keyPairGenerator.generateKeyPair();
				publicKey = (RSAPublicKey)keyPair.getPublic();
				privateKey = (RSAPrivateKey)keyPair.getPrivate();
				writeSecurePayload();
			} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
				// Key generator failures become unchecked, so this constructor can throw
				// RuntimeException.
				throw new RuntimeException(e);
			}
		} else {
			publicKey = null;
			privateKey = null;
		}
	}
	
	private void writeSecurePayload()
	{
		// OPN_TYPE: 0x020B = 523 decimal
		clrdata.writeN(3, 0x020B); 
		clrdata.writeN(1, 0);
		// OPN_CRKSLEN
		clrdata.writeN(3, 256);
		clrdata.writeH(512, Utils.toUnsignedByteArray(publicKey.getModulus(), 2048));
        // The exponent is packed into 24 bits, which fills the 6-character hex field; the
        // generated exponent 65537 takes exactly three bytes.
        byte[] na = Utils.toUnsignedByteArray(publicKey.getPublicExponent(), 24);
        clrdata.writeN(1, na.length);
        clrdata.writeH(6, na);
	}
	
	public boolean isSecure()
	{
		return secure;
	}
	
	@Override
	public Response send(Connection connection) throws IOException
	{
		return (Response)super.send(connection);
	}
	
	@Override
	protected Response readResponse(Connection connection) throws IOException
	{
		return new Response(super.readResponse(connection), connection);
	}
	
	@Override
	protected AbecsBuffer getCLRDATA()
	{
		return clrdata;
	}
	
	@Override
	public String toString()
	{
		return String.format("%s%s", super.toString(), secure ? " secure" : "");
	}
	
	
	//------------------------------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//------------------------------------------------------------------------------------------------------------------
	
	public static final class Response extends br.com.alvonia.gpinpad.Response
	{
		private final boolean secure;
		
		Response(br.com.alvonia.gpinpad.Response response, Connection connection)
		{
			super(response);
			
			// ERR replies leave the connection untouched and report the session as not secured.
			if (response.getId().equals("ERR")) {
				secure = false;
			} else if (getPayloadData().availableRead() == 0) { // standard (non-secure) mode
				secure = false;
				connection.setSecure(null);
			} else {
				RSAPrivateKey privateKey = getCommand().privateKey;
				int expCRKSL, rspLen1;
				
				// A payload that answers a command built without keys cannot be decrypted, so it
				// is reported as a protocol error.
				if (privateKey == null) {
					throw new ProtocolException("(%s) Invalid response data", OPN.ID);
				}
					
				AbecsBuffer payload = getPayloadData();
				// The reset in the finally block restores the read position, so later readers see
				// the payload from its start even when a check throws.
				AbecsBuffer.State state = payload.mark();
				try {
					rspLen1 = payload.readN(3).intValue();
					// 515 is the 3-digit length field plus the 512-character block that follow it.
					if (rspLen1 != 515) {
						throw new ProtocolException("(%s) Invalid RSP_LEN1: %d", OPN.ID, rspLen1);
					}
					expCRKSL = payload.readN(3).intValue();
					if (expCRKSL != 256) {
						throw new ProtocolException("(%s) Invalid OPN_CRKSLEN: %d", OPN.ID, expCRKSL);
					}
					
					// The 512 hex characters hold the 256-byte RSA block, which is decrypted with
					// PKCS#1 padding before it reaches the connection.
					byte[] rsaData = payload.readH(512);
					try {
						Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
						cipher.init(Cipher.DECRYPT_MODE, privateKey);
						byte[] decrypted = cipher.doFinal(rsaData);
						connection.setSecure(decrypted);
					} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
							IllegalBlockSizeException | BadPaddingException e) {
						throw new RuntimeException(e); // *MUST* never happen
					}
					secure = true;
				} finally {
					payload.reset(state);
				}
			}
		}
		
		public boolean wasSecured()
		{
			return secure;
		}
		
		@Override
		public OPN getCommand()
		{
			return (OPN)super.getCommand();
		}
		
		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder(super.toString());
			
			// "(secured)" is added only when the status code is 0 and the key exchange succeeded.
			if ((getStatusCode() == 0) && secure) {
				builder.append(" (secured)");
			}
			
			return builder.toString();
		}
	}
}
