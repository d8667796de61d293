package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * <h3>ABECS Message ENB</h3>
 * <p>
 *   Encrypts data using an <i>MK/WK</i> key pair.
 * </p>
 */
public final class ENB extends Command {

  // <editor-fold defaultstate="collapsed" desc="Attributes">
  private static final String ID = "ENB";

  //region Options
  final Method method;
  /**
   * Master key index, checked at construction to lie in 0..99 and written as two decimal digits.
   */
  final int mkIdx;
  //region Guarded by this
  final byte[] input;
  /**
   * Fixed 57-character layout: ID 3 + length 3 + method 1 + MK index 2 + WK_ENC 32 + input 16. The
   * length field 51 counts everything after the first six.
   */
  final AbecsBuffer clrdata;
  /**
   * Points just past WK_ENC, so each send rewrites only the 16-character input.
   */
  final Buffer.State preInputState;
  DWK.WkPAN wkPAN;
  //endregion
  //endregion
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="ENB::(encrypt)">
  static byte[] getWkEnc(final byte[] mainKey, final byte[] workingKey) {
    // Encrypts the working key under the main key with ECB, using the cipher chosen by the main
    // key's length. Both keys must be the same size.
    if (mainKey == null) {
      throw new IllegalArgumentException("Master key cannot be null");
    }
    if (workingKey == null) {
      throw new IllegalArgumentException("Working key cannot be null");
    }
    if (mainKey.length != workingKey.length) {
      throw new IllegalArgumentException("Master key and working key have distinct sizes");
    }
    final Method method = Method.fromDwkMethod(DWK.Method.forKey(mainKey));
    if (method == null) {
      throw new IllegalArgumentException("Invalid key length: " + mainKey.length);
    }
    return method.dwkMethod.getCipher(mainKey).encryptECB(workingKey);
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="ENB::ctor">
  @Deprecated
  public ENB(int mkSk, final byte[] mainKey, final byte[] workingKey, final byte[] data) {
    this(mkSk, getWkEnc(mainKey, workingKey), data);
  }

  @Deprecated
  public ENB(int mkSk, final byte[] wkEnc, final byte[] data) {
    super(ID, false);
    if (mkSk < 0 || mkSk > 99) {
      throw new IndexOutOfBoundsException(String.format("Invalid master key index: %d", mkSk));
    }
    if (wkEnc == null) {
      throw new IllegalArgumentException("wkEnc cannot be null");
    }
    method = Method.fromDwkMethod(DWK.Method.forKey(wkEnc));
    if (method == null) {
      throw new IllegalArgumentException("Invalid key length: " + wkEnc.length);
    }
    if (data == null) {
      throw new IllegalArgumentException("Input data cannot be null");
    }
    if (data.length != 8) {
      throw new IllegalArgumentException(String.format("Invalid length for input data: %d (expected: 8)", data.length));
    }
    mkIdx = mkSk;
    input = data;
    // Method and MK index are fixed for the life of the command, so they are written once here.
    clrdata = new AbecsBuffer(57).writeA(3, ID).writeN(3, 51).writeN(1, method.enbMethod).writeN(2, mkIdx);
    // A single-length WK_ENC is zero-padded to 16 bytes.
    if (wkEnc.length == 8) {
      clrdata.writeH(16, wkEnc);
      clrdata.writeH(16, new byte[8]);
    } else if (wkEnc.length == 16) {
      clrdata.writeH(32, wkEnc);
    } else {
      throw new UnsupportedOperationException("Unsupported key length: " + wkEnc.length);
    }
    // Taken after WK_ENC so that reset() drops only a previously written input.
    preInputState = clrdata.mark();
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="ENB::(props)">
  public Method getMethod() {
    return method;
  }

  public int getMkIdx() {
    return mkIdx;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="ENB::(over)">
  @Override
  public Response send(final Connection connection) throws IOException {
    synchronized (this) {
      // The buffer is reset, WK_PAN is read and the packet is sent under one lock, so getCLRDATA
      // appends exactly one input, right after the mark, using this connection's key, even when
      // another thread sends this command too. Without the reset, a second send would write past
      // the 57-character layout.
      clrdata.reset(preInputState);
      // Obtain the _WK_PAN_ in effect for the connection...
      wkPAN = (DWK.WkPAN) connection.attributes.get(DWK.ATTR_WK_PAN);
      return (Response) super.send(connection);
    }
  }

  @Override
  protected Response readResponse(final Connection connection) throws IOException {
    return new Response(super.readResponse(connection));
  }

  @Override
  protected AbecsBuffer getCLRDATA() {
    synchronized (this) {
      // With a WK_PAN in effect, the input is first decrypted with it; otherwise it is sent as given.
      if (wkPAN != null) {
        clrdata.writeH(16, wkPAN.method.getCipher(wkPAN.key).decryptECB(input));
      } else {
        clrdata.writeH(16, input);
      }
    }
    return clrdata;
  }

  @Override
  public String toString() {
    return String.format("%s { ENB_METHOD: %d (%s), ENB_MKIDX: %d }", super.toString(), method.enbMethod, method.name(), mkIdx);
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="ENB::Method">
  public enum Method {

    @Deprecated MK_WK_DES_DAT(0, DWK.Method.MK_WK_DES_DAT),
    MK_WK_TDES_DAT(1, DWK.Method.MK_WK_TDES_DAT);

    final int enbMethod;
    final DWK.Method dwkMethod;

    /**
     * A null method passes through so callers can report an invalid key length. Any other DWK
     * method is rejected.
     */
    static Method fromDwkMethod(final DWK.Method method) {
      if (method == null) {
        return null;
      }
      switch (method) {
        case MK_WK_DES_DAT:
          return MK_WK_DES_DAT;
        case MK_WK_TDES_DAT:
          return MK_WK_TDES_DAT;
        default:
          throw new UnsupportedOperationException("Unsupported DWK method: " + method.name());
      }
    }

    Method(int enbMethod, final DWK.Method dwkMethod) {
      this.enbMethod = enbMethod;
      this.dwkMethod = dwkMethod;
    }

    @Override
    public String toString() {
      return name();
    }

  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="ENB::Response">
  public static final class Response extends br.com.alvonia.gpinpad.Response {

    private final byte[] encryptedData;

    Response(final br.com.alvonia.gpinpad.Response response) {
      super(response);
      // Only an OK reply to ENB is parsed. Every other reply leaves encryptedData null.
      if (getId().equals(ENB.ID) && getStatus() == Status.OK) {
        final AbecsBuffer buffer = getPayloadData();
        final Buffer.State preRspLen1 = buffer.mark();
        try {
          final int rspLen1 = buffer.readN(3).intValue();
          // The encrypted data is always 16 bytes long.
          if (rspLen1 != 16) {
            throw new ProtocolException("Invalid RSP_LEN1: %d (expected: 16)", rspLen1);
          }
          encryptedData = buffer.readH(16);
        } finally {
          // Runs even when parsing fails, so the payload can still be read from its start
          // afterwards.
          buffer.reset(preRspLen1);
        }
      } else {
        encryptedData = null;
      }
    }

    public byte[] getEncryptedData() {
      return encryptedData;
    }

    @Override
    public ENB getCommand() {
      return (ENB) super.getCommand();
    }

  }
  // </editor-fold>

}
