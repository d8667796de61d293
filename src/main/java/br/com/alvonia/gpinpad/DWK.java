/*
 * Builds the DWK command, which gives the pinpad a working key for PAN encryption in one of two
 * modes and keeps that key for later use. In mode 1 the constructor draws a random DES or TDES
 * working key, encrypts it under the given master key and sends it with the master key index. In
 * mode 2 it generates a 1024-bit RSA key pair and sends the public key, and the pinpad's answer
 * carries the working key encrypted under it. Response decodes whichever mode its command used and
 * stores the resulting WkPAN in the connection attributes under ATTR_WK_PAN. WkPAN then encrypts
 * or decrypts the PAN inside card track strings as one 8-byte block.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class DWK extends Command {

  private static final String ID = "DWK";
  /**
   * Connection attribute key under which a successful Response stores the active WkPAN, qualified
   * by the class name.
   */
  static final String ATTR_WK_PAN = DWK.class.getName() + ".ATTR_WK_PAN";

  private final Method method;
  private final WkPAN speWkPAN;
  /**
   * Set only in mode 2 (method null); the private key stays on the host and Response uses it to
   * decrypt the working key returned by the pinpad.
   */
  final RSAPublicKey publicKey;
  final RSAPrivateKey privateKey;

  /**
   * Computed once in the constructor, so every send reuses the same payload and, in mode 1, the
   * same working key.
   */
  private final AbecsBuffer clrdata;

  /**
   * Builds the 42-character mode-1 payload: ID, length 036 (the 1+1+2+32 characters that follow),
   * mode digit 1, the method digit, the two-digit master key index, and the working key encrypted
   * under the master key in ECB as 32 hex digits.
   */
  static AbecsBuffer getDwk1CLRDATA(WkPAN wkPan, byte[] key, int idx) {

    if (key == null)
      throw new IllegalArgumentException("Master key cannot be null");
    // The index is written as two decimal digits, so only 0 to 99 fit.
    if (idx < 0 || idx > 99)
      throw new IndexOutOfBoundsException("Invalid master key index: " + idx);
    // The master key must have the same size as the working key: 8 bytes for DES, 16 for TDES.
    if (key.length != wkPan.method.keyLength)
      throw new IllegalArgumentException(
          String.format(
              "Invalid master key size (expected: %d, given: %d)",
              wkPan.method.keyLength, key.length));

    final Utils.BlockCipher cipher;
    switch (wkPan.method) {
      case MK_WK_DES_DAT:
        cipher = new Utils.DES.Key(key);
        break;

      case MK_WK_TDES_DAT:
        cipher = new Utils.DESede.Key(key);
        break;

      default:
        throw new UnsupportedOperationException("Unsupported method: " + wkPan.method.name());
    }

    AbecsBuffer buffer =
        new AbecsBuffer(42)
            .writeA(3, ID)
            .writeN(3, 36)
            .writeN(1, 1)
            .writeN(1, wkPan.method.dwkMethod)
            .writeN(2, idx);

    byte[] wk = cipher.encryptECB(wkPan.key);

    // An 8-byte DES result fills only 16 hex digits, so 8 zero bytes pad the field to its fixed
    // 32; a 16-byte TDES result fills it exactly.
    if (wk.length == 8) {
      buffer.writeH(16, wk);
      buffer.writeH(16, new byte[8]);
    } else if (wk.length == 16) {
      buffer.writeH(32, wk);
    } else {
      throw new UnsupportedOperationException("Unsupported key length: " + wk.length);
    }

    return buffer;
  }

  /**
   * Builds the 269-character mode-2 payload: ID, length 263 (1 mode digit + 256 + 6), mode digit
   * 2, the RSA modulus as 128 bytes in 256 hex digits, and the public exponent as 3 bytes in 6 hex
   * digits; with F4 from the constructor the exponent is 65537.
   */
  static AbecsBuffer getDwk2CLRDATA(RSAPublicKey key) {
    return new AbecsBuffer(269)
        .writeA(3, ID)
        .writeN(3, 263)
        .writeN(1, 2)
        .writeH(256, Utils.toUnsignedByteArray(key.getModulus(), 1024))
        .writeH(6, Utils.toUnsignedByteArray(key.getPublicExponent(), 24));
  }

  /**
   * A non-null method selects mode 1 and null selects mode 2; checkkey makes a null method an
   * error for the three-argument constructor, while the no-argument constructor passes false to
   * reach mode 2.
   */
  private DWK(Method method, byte[] key, int idx, boolean checkkey) {
    super(ID, false);
    if (method == null && checkkey)
      throw new IllegalArgumentException("Missing encryption method");

    this.method = method;
    if (method != null) {
      // A fresh random working key for each command instance; it becomes active only when Response
      // sees an OK status.
      this.speWkPAN = new WkPAN(method);
      this.publicKey = null;
      this.privateKey = null;
      this.clrdata = getDwk1CLRDATA(this.speWkPAN, key, idx);
    } else {
      this.speWkPAN = null;
      try {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // 1024 bits matches the 256 hex digits written for the modulus and the 256-digit block
        // that Response decrypts.
        gen.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4));
        KeyPair kp = gen.generateKeyPair();
        this.publicKey = (RSAPublicKey) kp.getPublic();
        this.privateKey = (RSAPrivateKey) kp.getPrivate();
        this.clrdata = getDwk2CLRDATA(this.publicKey);
      } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  @Deprecated
  public DWK(Method method, byte[] key, int idx) {
    // With checkkey true this constructor can only build mode 1, so a null method is rejected
    // instead of generating RSA keys.
    this(method, key, idx, true);
  }

  @Deprecated
  public DWK() {
    // A null method with checkkey false selects mode 2; the key and index are not used there.
    this(null, null, -1, false);
  }

  /**
   * Null in mode 2, where the working key becomes known only from the Response.
   */
  public WkPAN getWkPan() {
    return this.speWkPAN;
  }

  @Override
  public Response send(Connection connection) throws IOException {
    return (Response) super.send(connection);
  }

  @Override
  protected Response readResponse(Connection connection) throws IOException {
    return new Response(super.readResponse(connection), connection);
  }

  @Override
  protected AbecsBuffer getCLRDATA() {
    return this.clrdata;
  }

  @Override
  public String toString() {

    // The mode number mirrors the digit written into CLRDATA: 2 when no method was given,
    // otherwise 1.
    return String.format("%s (mode %d)", super.toString(), this.method == null ? 2 : 1);
  }

  /**
   * Holds a working key and its method, and uses them to encrypt the PAN part of track data and to
   * reverse it: the PAN is encoded as 16 hex digits (spaces as E, padding as F) and processed as
   * one 8-byte block in ECB.
   */
  public static final class WkPAN {

    static final int PAN_BUFFER_MAX_LENGTH = 64;
    static final int PAN_ENCRYPTED_MAX_LEN = 16;
    static final int PAN_ENCRYPTED_MIN_LEN = 13;
    static final int TRACK_MAX_LENGTH = 128;
    public final Method method;
    public final byte[] key;

    /**
     * The PAN starts at the first digit or space and ends before the first '^' or '=' after that,
     * or at the end of the string. For 'B4111111111111111^NAME' start is 1 and end is 17, giving
     * the 16 digits. If no digit or space occurs, start stays 0. The bounds go to substr when it
     * is given, so callers can splice a replacement into the original string.
     */
    static String getPAN(String pan, boolean ignoreSpaces, Substring substr) {
      int start = 0, end = pan.length();

      for (int i = 0; i < pan.length(); i++) {
        if (pan.charAt(i) >= '0' && pan.charAt(i) <= '9' || pan.charAt(i) == ' ') {
          start = i;
          break;
        }
      }
      for (int i = start; i < pan.length(); i++) {
        if (pan.charAt(i) == '^' || pan.charAt(i) == '=') {
          end = i;
          break;
        }
      }
      if (substr != null) substr.start = start;
      if (substr != null) substr.end = end;
      String ret = pan.substring(start, end);
      return ignoreSpaces ? ret.replaceAll(" ", "") : ret;
    }

    public static String getPAN(String pan) {
      return getPAN(pan, true, null);
    }

    @SuppressWarnings("SameParameterValue")
    static String encodePAN(String pan) {

      // The encoding buffer holds 64 characters, so a longer PAN is rejected.
      if (pan.length() > PAN_BUFFER_MAX_LENGTH)
        throw new IllegalArgumentException(
            String.format(
                "PAN length is too big (max: %d, requested: %d)",
                PAN_BUFFER_MAX_LENGTH, pan.length()));

      // Null, for a PAN that is too short or holds anything but digits and spaces, tells
      // encryptPAN to leave the PAN unencrypted.
      if (pan.length() < PAN_ENCRYPTED_MIN_LEN) return null;

      Utils.UByteRange[] rawData = {new Utils.UByteRange('0', '9'), new Utils.UByteRange(' ')};
      if (Utils.getInvalidIndex(pan.getBytes(StandardCharsets.US_ASCII), rawData) != -1)
        return null;

      // Spaces are encoded as 'E' and short PANs are padded with 'F'
      char[] buffer = new char[PAN_BUFFER_MAX_LENGTH];
      for (int i = 0; i < pan.length(); i++) buffer[i] = pan.charAt(i) == ' ' ? 'E' : pan.charAt(i);
      if (pan.length() < PAN_ENCRYPTED_MAX_LEN) {
        int padLen = PAN_ENCRYPTED_MAX_LEN - pan.length();
        for (int i = 0; i < padLen; i++) buffer[pan.length() + i] = 'F';
      }

      // PANs longer than 16 keep only their last 16 characters in the block; a 19-digit PAN gives
      // offset 3, and a 13-digit PAN becomes its digits plus 'FFF'.
      int offset = 0;
      if (pan.length() > PAN_ENCRYPTED_MAX_LEN) offset = pan.length() - PAN_ENCRYPTED_MAX_LEN;

      return new String(buffer, offset, PAN_ENCRYPTED_MAX_LEN);
    }

    /**
     * Null defaults to TDES; the key is random and has the size the method needs.
     */
    WkPAN(Method method) {
      if (method == null) method = Method.MK_WK_TDES_DAT;

      this.method = method;
      this.key = new byte[method.keyLength];
      new SecureRandom().nextBytes(this.key);
    }

    /**
     * The method is inferred from the key size (8 bytes DES, 16 TDES); any other size is a
     * protocol error.
     */
    WkPAN(byte[] wk) {
      this.method = Method.forKey(wk);
      if (this.method == null)
        throw new ProtocolException("Invalid key length: %d", wk.length);

      this.key = new byte[this.method.keyLength];
      System.arraycopy(wk, 0, this.key, 0, wk.length);
    }

    /**
     * Replaces the last 16 characters of the PAN with the hex of the encrypted or decrypted
     * encoded block, or replaces the whole PAN once padded if it is shorter than 16, keeping any
     * leading digits. A 19-digit PAN keeps its first 3 digits followed by 16 hex digits; a
     * 13-digit PAN grows to 16 hex digits. PANs that encodePAN rejects come back unchanged.
     */
    String encryptPAN(String pan, boolean decrypt) {

      if (pan.length() < PAN_ENCRYPTED_MIN_LEN) return pan;
      String encoded = encodePAN(pan);
      if (encoded == null) return pan;

      char[] rawBuff = new char[PAN_BUFFER_MAX_LENGTH];
      for (int i = 0; i < pan.length(); i++) rawBuff[i] = pan.charAt(i);

      Utils.BlockCipher cipher = this.method.getCipher(this.key);
      String encrypted =
          decrypt
              ? Utils.Hex.toHex(cipher.decryptECB(Utils.Hex.fromHex(encoded)))
              : Utils.Hex.toHex(cipher.encryptECB(Utils.Hex.fromHex(encoded)));

      // pemLoc is where the 16 processed digits start: 0 for short PANs, which are replaced
      // entirely, otherwise pan.length() - 16, since encoded is always 16 characters long.
      int pemLoc = pan.length() < PAN_ENCRYPTED_MAX_LEN ? 0 : pan.length() - encoded.length();

      for (int i = 0; i < PAN_ENCRYPTED_MAX_LEN; i++)
        rawBuff[i + pemLoc] = encrypted.charAt(i);

      return new String(rawBuff, 0, Math.max(PAN_ENCRYPTED_MAX_LEN, pan.length()))
          .toUpperCase(Locale.ROOT);
    }

    /**
     * Encrypts the PAN inside a track and splices it back in place, copying every other byte
     * unchanged. Spaces are kept when extracting so that the PAN's whole original span is
     * replaced, and encryptPAN turns them into E digits. A 13- to 15-digit PAN becomes 16 hex
     * digits, so the result can be longer than the input.
     */
    String pp_encryptTrack(String track) {

      Buffer buff = new Buffer(128);
      Substring pos = new Substring();
      String epan = pp_encryptPAN(getPAN(track, false, pos));
      byte[] trackBuff = track.getBytes(StandardCharsets.US_ASCII),
          panBuff = epan.getBytes(StandardCharsets.US_ASCII);

      for (int i = 0; i < trackBuff.length; i++) {
        if (i >= pos.start && i < pos.end) {
          buff.write(panBuff);
          // After the whole encrypted PAN is written at the first position of the span, the rest
          // of the original span is skipped.
          i += pos.end - pos.start - 1;
        } else {
          buff.write(trackBuff[i]);
        }
      }

      return new String(buff.readBytes(), StandardCharsets.US_ASCII);
    }

    String pp_encryptPAN(String pan) {
      return encryptPAN(pan, false);
    }

    @SuppressWarnings("unused")
    public String encryptPAN(String pan) {
      return encryptPAN(pan, false);
    }

    /**
     * Reverses pp_encryptTrack: the 16 characters before the first '^' or '=' (or before the end)
     * are taken as the encrypted block, decrypted, and turned back into the PAN. Input that does
     * not look encrypted comes back unchanged instead of failing: fewer than 16 characters before
     * the separator, non-hex characters, or a decrypted block that is not a valid encoded PAN.
     */
    public String decryptTrack(String track) {

      if (track.length() > TRACK_MAX_LENGTH)
        throw new IllegalArgumentException(
            String.format(
                "Encrypted track length is too big (max: %d, requested: %d)",
                TRACK_MAX_LENGTH, track.length()));

      int epanEnd = track.length();
      for (int i = 0; i < track.length(); i++) {
        if (track.charAt(i) == '^' || track.charAt(i) == '=') {
          epanEnd = i;
          break;
        }
      }

      if (epanEnd < PAN_ENCRYPTED_MAX_LEN) return track;
      int epanStart = epanEnd - PAN_ENCRYPTED_MAX_LEN;
      String crippled = track.substring(epanStart, epanEnd);
      if (Utils.getInvalidIndex(
              crippled.getBytes(StandardCharsets.US_ASCII), AbecsBuffer.HEX_RANGES)
          != -1) return track;

      crippled =
          Utils.Hex.toHex(this.method.getCipher(this.key).decryptECB(Utils.Hex.fromHex(crippled)))
              .toUpperCase(Locale.ROOT);

      char[] buff = crippled.toCharArray();
      Utils.UByteRange[] rawData = {new Utils.UByteRange('0', '9'), new Utils.UByteRange('E', 'F')};
      if (Utils.getInvalidIndex(crippled.getBytes(StandardCharsets.US_ASCII), rawData) != -1)
        return track;

      // A valid block is digits and E (space), followed by optional F padding that starts at
      // position 13 or later; once padding starts only F may follow, so F at index 13 means a
      // 13-character PAN.
      boolean eers = false;
      for (int i = 0; i < buff.length; i++) {
        switch (buff[i]) {
          case 'E':
            if (eers) return track;
            buff[i] = ' ';
            break;

          case 'F':
            if (i < PAN_ENCRYPTED_MIN_LEN) return track;
            eers = true;
            // The '\0' marks where the PAN ends for the copy loop below.
            buff[i] = '\0';
            break;

          default:
            if (eers) return track;
        }
      }

      // Rebuilds the track as prefix + decrypted PAN without padding + suffix; the 16 block
      // characters are replaced by at most 16, so 128 characters suffice. k is the output length,
      // and the prefix before epanStart is copied on the first character.
      char[] nTrack = new char[TRACK_MAX_LENGTH];
      int k = 0;
      for (int i = 0; i < PAN_ENCRYPTED_MAX_LEN; i++) {
        if (buff[i] == '\0') break;
        else if (k == 0) k = epanStart;

        if (i == 0) for (int j = 0; j < k; j++) nTrack[j] = track.charAt(j);

        nTrack[k] = buff[i];
        k++;
      }

      // Everything from the separator on is copied unchanged.
      for (int i = epanEnd; i < track.length(); i++) nTrack[k++] = track.charAt(i);

      return new String(nTrack, 0, k);
    }

    /**
     * A bare PAN has no separator, so its last 16 characters are treated as the encrypted block.
     */
    public String decryptPAN(String pan) {
      return decryptTrack(pan);
    }

    /**
     * Mutable holder for the bounds that getPAN finds.
     */
    static class Substring {
      @SuppressWarnings("unused")
      public int start, end;
    }
  }

  /**
   * Working key algorithms: dwkMethod is the digit sent in the mode-1 payload and keyLength is the
   * key size in bytes.
   */
  public enum Method {
    @Deprecated
    MK_WK_DES_DAT(0, 8),
    MK_WK_TDES_DAT(1, 16);

    final int dwkMethod, keyLength;

    /**
     * Returns null for sizes other than 8 or 16, which WkPAN(byte[]) turns into a
     * ProtocolException.
     */
    static Method forKey(byte[] key) {

      switch (key.length) {
        case 8:
          return MK_WK_DES_DAT;
        case 16:
          return MK_WK_TDES_DAT;
        default:
          return null;
      }
    }

    /**
     * @param method DWK method
     * @param keyLength DES key length in bytes
     */
    Method(int method, int keyLength) {
      this.dwkMethod = method;
      this.keyLength = keyLength;
    }

    Utils.BlockCipher getCipher(byte[] key) {

      switch (this) {
        case MK_WK_DES_DAT:
          return new Utils.DES.Key(key);
        case MK_WK_TDES_DAT:
          return new Utils.DESede.Key(key);
      }

      throw new UnsupportedOperationException("Unsupporetd method: " + name());
    }

    @Override
    public String toString() {
      return name();
    }
  }

  /**
   * Interprets the DWK answer; on an error status or another command ID it stores nothing and
   * getWkPAN returns null.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response {

    final WkPAN rspWkPAN;

    Response(br.com.alvonia.gpinpad.Response rsp, Connection connection) {
      super(rsp);
      DWK command = this.getCommand();

      if (!this.getId().equals(ID) || this.getStatus() != Status.OK) {
        this.rspWkPAN = null;
      } else if (command.method != null) {
        this.rspWkPAN = null;
        connection.attributes.put(ATTR_WK_PAN, command.speWkPAN);
      } else {
        AbecsBuffer payload = this.getPayloadData();
        // The read position is saved and restored in finally, so other readers of the payload
        // still start at its beginning, even when parsing throws.
        Buffer.State _pointer = payload.mark();

        try {
          int rspLen = payload.readN(3).intValue();
          if (rspLen != 256)
            throw new ProtocolException(
                "Invalid RSP_LEN (expected: %d, read: %d)", 256, rspLen);
          // The block is raw RSA without padding: 256 hex digits are 128 bytes, the size of the
          // 1024-bit modulus.
          Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
          cipher.init(Cipher.DECRYPT_MODE, command.privateKey);
          AbecsBuffer block =
              new AbecsBuffer(cipher.doFinal(payload.readH(256)), false);

          // The 128 decrypted bytes follow a fixed layout: 'T', layout version 1, 9 skipped
          // digits, the working key as 32 hex digits (16 bytes, so TDES), 84 skipped digits and
          // 'X', 128 in total.
          char header = block.readA(1).charAt(0);
          if (header != 'T')
            throw new ProtocolException("Invalid header: '%c'", (char) header);
          int layoutVer = block.readN(1).intValue();
          if (layoutVer != 1)
            throw new ProtocolException("Invalid layout version: " + layoutVer);
          block.readN(9);

          byte[] wk = block.readH(32);
          WkPAN wkPAN = this.rspWkPAN = new WkPAN(wk);
          block.readN(84);

          char tail = block.readA(1).charAt(0);
          if (tail != 'X') throw new ProtocolException("Invalid tail: '%c'", (char) tail);

          // The key is stored only after the tail check passes, so a malformed block never
          // replaces the connection's current key.
          connection.attributes.put(ATTR_WK_PAN, wkPAN);
        } catch (NoSuchAlgorithmException
            | NoSuchPaddingException
            | IllegalBlockSizeException
            | BadPaddingException
            | InvalidKeyException ex) {
          throw new RuntimeException(ex);
        } finally {
          payload.reset(_pointer);
        }
      }
    }

    public WkPAN getWkPAN() {
      return this.rspWkPAN;
    }

    @Override
    public DWK getCommand() {
      return (DWK) super.getCommand();
    }
  }
}
