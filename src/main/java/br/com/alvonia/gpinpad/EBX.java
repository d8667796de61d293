/*
 * Builds the EBX command, which asks the pinpad to encrypt a data buffer under a key chosen by
 * method and index, and parses its answer. The constructor checks the method and the data size.
 * Optional setters add the encrypted working key and the CBC IV, and getCLRDATA assembles the
 * parameters once and caches them, after which the setters refuse changes. Response requires the
 * encrypted output to be as long as the input and, for DUKPT methods, a key serial number.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;

public final class EBX extends Command {

  private static final String ID = "EBX";

  final SPE_DATAIN data;
  final SPE_MTHDDAT method;
  final SPE_KEYIDX keyIdx;
  /**
   * Set through setWkEnc; needed only for MK_WK methods, which is checked when the payload is
   * built.
   */
  SPE_WKENC wkEnc;
  SPE_IVCBC iv;
  /**
   * Null until getCLRDATA first runs; once it is non-null the command counts as built and the
   * setters throw.
   */
  AbecsBuffer clrdata = null;

  /**
   * Only the seven listed DES/TDES methods are accepted. Each needs whole 8-byte blocks, up to 256
   * bytes (32 blocks), so 20 bytes is rejected and 24 is accepted.
   */
  public EBX(byte[] data, SPE_MTHDDAT.Method method, int keyIdx) {
    super(ID, false);
    this.data = new SPE_DATAIN(data);
    this.method = new SPE_MTHDDAT(method);
    this.keyIdx = new SPE_KEYIDX(keyIdx);

    switch (method) {
      case MK_WK_DES_DAT_ECB:
      case MK_WK_DES_DAT_CBC:
      case MK_WK_TDES_DAT_ECB:
      case MK_WK_TDES_DAT_CBC:
      case DUKPT_TDES_DAT1_ECB:
      case DUKPT_TDES_DAT3_ECB:
      case DUKPT_TDES_DAT3_CBC:
        if (data.length % 8 != 0) {

          throw new IllegalArgumentException(
              String.format("Data length must be a multiple of 8 (given: %d)", data.length));
        } else if (data.length > 256) {

          throw new IllegalArgumentException(
              String.format("Data length is too big (max: 256, given: %d)", data.length));
        }
        break;

      default:
        throw new UnsupportedOperationException("Unsupported method for EBX: " + method.name());
    }
  }

  public byte[] getData() {
    return this.data.getData();
  }

  /** @see SPE_MTHDDAT.Method */
  public SPE_MTHDDAT.Method getMethod() {
    return this.method.getMethod();
  }

  public int getKeyIdx() {
    return this.keyIdx.getIndex();
  }

  /**
   * Required if method is {@link SPE_MTHDDAT.Method#MK_WK_DES_DAT_ECB}, {@link
   * SPE_MTHDDAT.Method#MK_WK_DES_DAT_CBC}, {@link SPE_MTHDDAT.Method#MK_WK_TDES_DAT_ECB} or {@link
   * SPE_MTHDDAT.Method#MK_WK_TDES_DAT_CBC}
   */
  public EBX setWkEnc(byte[] wkEnc) throws IllegalStateException {
    // Checks run in order: not yet built, not set before, a master/working key method, and a
    // length equal to the method's wkEncSize.
    if (this.clrdata != null) throw new IllegalStateException("Command already built");
    else if (this.wkEnc != null) throw new IllegalStateException("wkEnc already set");
    else if (this.method.getMethod().type != SPE_MTHDDAT.MethodType.MK_WK)
      throw new IllegalStateException(
          String.format("Method %s does not accept an encrypted working key", this.method));
    else if (wkEnc.length != this.method.getMethod().wkEncSize)
      throw new IllegalArgumentException(
          String.format(
              "Incompatible encrypted working key length for %s: %s (expected: %d)",
              this.method, wkEnc.length, (int) this.method.getMethod().wkEncSize));

    this.wkEnc = new SPE_WKENC(wkEnc);
    return this;
  }

  /**
   * Takes the encrypted key and its check value separately; only the key length is checked here,
   * and SPE_WKENC receives both.
   */
  public EBX setWkEnc(byte[] Esk, byte[] KCV) throws IllegalStateException {
    if (this.clrdata != null) throw new IllegalStateException("Command already built");
    else if (this.wkEnc != null) throw new IllegalStateException("wkEnc already set");
    else if (this.method.getMethod().type != SPE_MTHDDAT.MethodType.MK_WK)
      throw new IllegalStateException(
          String.format("Method %s does not accept an encrypted working key", this.method));
    else if (Esk.length != this.method.getMethod().wkEncSize)
      throw new IllegalArgumentException(
          String.format(
              "Incompatible encrypted key length for %s: %s (expected: %d)",
              this.method, Esk.length, (int) this.method.getMethod().wkEncSize));

    this.wkEnc = new SPE_WKENC(Esk, KCV);
    return this;
  }

  public byte[] getWkEnc() {
    return this.wkEnc == null ? null : this.wkEnc.getData();
  }

  /**
   * Allowed only once, only for methods whose mode is CBC, and only before the payload is built;
   * getCLRDATA adds the IV only when it was set.
   */
  public EBX setIV(byte[] iv) throws IllegalStateException {
    if (this.clrdata != null) throw new IllegalStateException("Command already built");
    else if (this.iv != null) throw new IllegalStateException("IV already set");
    else if (this.method.getMethod().mode != Utils.BlockCipher.Mode.CBC)
      throw new IllegalStateException(
          String.format("Method %s does not accept IV", this.method));

    this.iv = new SPE_IVCBC(iv);
    return this;
  }

  public byte[] getIV() {
    return this.iv == null ? null : this.iv.getData();
  }

  @Override
  protected AbecsBuffer getCLRDATA() {
    // The parameters go in the order data, method, key index, then working key and IV when
    // present. An MK_WK method without a working key fails here and leaves clrdata null, so the
    // caller can still set the key and build again.
    if (this.clrdata == null) {
      AbecsBuilder builder =
          new AbecsBuilder(ID).addParameter(this.data).addParameter(this.method).addParameter(this.keyIdx);
      if (this.method.getMethod().type == SPE_MTHDDAT.MethodType.MK_WK && this.wkEnc == null)
        throw new IllegalStateException("Missing SPE_WKENC");
      else if (this.wkEnc != null) builder.addParameter(this.wkEnc);
      if (this.iv != null) builder.addParameter(this.iv);

      this.clrdata = builder.build();
    }

    return this.clrdata;
  }

  @Override
  public Response send(Connection connection) throws IOException {
    return (Response) super.send(connection);
  }

  @Override
  protected Response readResponse(Connection connection) throws IOException {
    return new Response(super.readResponse(connection));
  }

  @Override
  public String toString() {
    return new StringBuilder(super.toString())
        .append(" { ")
        .append(String.format("SPE_DATAIN: %s, ", this.data))
        .append(String.format("SPE_MTHDDAT: %s, ", this.method))
        .append(String.format("SPE_KEYIDX: %s, ", this.keyIdx))
        .append(String.format("SPE_WKENC: %s, ", this.wkEnc == null ? "(UNDEFINED)" : this.wkEnc.toString()))
        .append(String.format("SPE_IVCBC: %s", this.iv != null ? this.iv.toString() : "(UNDEFINED)"))
        .append(" }")
        .toString();
  }

  /**
   * Parses the EBX answer; on another ID or a non-OK status both fields stay null and the getters
   * return null.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {

    final PP_DATAOUT dataout;
    final PP_KSN ksn;

    Response(br.com.alvonia.gpinpad.Response rsp) {
      super(rsp);
      EBX command = this.getCommand();

      // When ID and status match, PP_DATAOUT (tag 32846) must be present and as long as
      // SPE_DATAIN. PP_KSN (tag 32844) is read in the last test and is mandatory only for DUKPT
      // methods, so MK_WK answers may leave ksn null.
      if (!this.getId().equals(ID) || this.getStatus() != br.com.alvonia.gpinpad.Response.Status.OK) {
        this.dataout = null;
        this.ksn = null;
      } else if (
          (this.dataout = (PP_DATAOUT) this.getFirstParameter(32846)) == null)
        throw new ProtocolException(
            "Missing mandatory parameter: 0x%02x (%s)",
            32846, "PP_DATAOUT");
      else if (this.dataout.getDataLength() != command.data.getDataLength())
        throw new ProtocolException(
            "PP_DATAOUT length (%d) does not match with SPE_DATAIN length (%d)",
            this.dataout.getDataLength(), command.data.getDataLength());
      else if ((this.ksn = (PP_KSN) this.getFirstParameter(32844)) == null
          && command.getMethod().type == SPE_MTHDDAT.MethodType.DUKPT)
        throw new ProtocolException(
            "Missing expected parameter: 0x%02x (%s)",
            32844, "PP_KSN");
    }

    public byte[] getData() {
      return this.dataout == null ? null : this.dataout.getData();
    }

    public byte[] getKSN() {
      return this.ksn == null ? null : this.ksn.getData();
    }

    @Override
    public EBX getCommand() {
      return (EBX) super.getCommand();
    }

    @Override
    public String toString() {
      // Parameter values are shown only for OK answers to EBX; otherwise only the base description
      // appears.
      return this.getId().equals(ID) && this.getStatus() == br.com.alvonia.gpinpad.Response.Status.OK
          ? String.format(
              "%s { PP_DATAOUT: %s, PP_KSN: %s }",
              super.toString(),
              this.dataout == null ? "(UNDEFINED)" : this.dataout.toString(),
              this.ksn == null ? "(UNDEFINED)" : this.ksn.toString())
          : super.toString();
    }
  }
}
