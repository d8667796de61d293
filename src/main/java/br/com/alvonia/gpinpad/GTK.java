/*
 * Builds a GTK request for the pinpad from optional parameters, each set once through chained
 * setters. The first call to getCLRDATA checks that the parameters fit together, then encodes
 * them. The encoded buffer is cached in clrdata, and once it exists every setter throws
 * IllegalStateException. checkState ties the parameters to the chosen method type: it requires a
 * key index for MK_WK and DUKPT and a public key for KRAND. The nested Response gives typed access
 * to the returned parameters, each looked up by its numeric identifier.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class GTK extends Command {
  private static final String ID = "GTK";

  // Parameters
  AbecsBuffer clrdata;
  /**
   * Null fields are unset and are left out of the request. Every setter refuses to replace a
   * non-null field, so each parameter can be given only once.
   */
  SPE_TRACKS tracks;
  SPE_MTHDDAT method;
  SPE_IVCBC iv;
  SPE_OPNDIG opnDig;
  SPE_KEYIDX keyIdx;
  SPE_WKENC wkEnc;
  SPE_PBKMOD pbkMod;
  SPE_PBKEXP pbkExp;

  /**
   * Throws with the given message when the field is already non-null; a null field passes. The
   * same test enforces two rules: a property given twice, and a change after clrdata was built.
   */
  private static void checkSetField(Object field, String errMsg) throws IllegalStateException {
    if (field != null) {
      throw new IllegalStateException(errMsg);
    }
  }

  private static void checkSetProperty(Object field) throws IllegalStateException {
    checkSetField(field, "Property already set");
  }

  private void checkBuiltCommand() throws IllegalStateException {
    checkSetField(this.clrdata, "Command already built");
  }

  /**
   * Validates the combination of parameters against the method type before encoding, and runs only
   * from getCLRDATA. Tracks and operation digits are not checked. Example: an MK_WK method with a
   * key index but no encrypted working key passes the key-index check, then fails with the
   * missing-working-key error.
   */
  private void checkState() throws IllegalStateException {
    // An IV is accepted only with a method whose block cipher mode is CBC.
    if (this.iv != null) {
      if (this.method == null) {
        throw new IllegalStateException("Method is not defined (IV defined)");
      } else if (this.method.getMethod().mode != Utils.BlockCipher.Mode.CBC) {
        String errMsg = "Method %s does not accept IV";
        throw new IllegalStateException(String.format(errMsg, this.method.getMethod().name()));
      }
    }

    // A key index needs a method that is not KRAND. Without a key index, MK_WK and DUKPT methods
    // are rejected.
    if (this.keyIdx != null) {
      if (this.method == null) {
        throw new IllegalStateException("Method is not defined (key index defined)");
      } else if (this.method.getMethod().type == SPE_MTHDDAT.MethodType.KRAND) {
        String errMsg = "Method %s does not accept a key index";
        throw new IllegalStateException(String.format(errMsg, this.method.getMethod().name()));
      }
    } else if (this.method != null
        && Utils.equalsAny(this.method.getMethod().type,
            new SPE_MTHDDAT.MethodType[] {SPE_MTHDDAT.MethodType.MK_WK, SPE_MTHDDAT.MethodType.DUKPT})) {
      String errMsg = "Missing key index for method %s";
      throw new IllegalStateException(String.format(errMsg, this.method));
    }

    // The encrypted working key is accepted only for MK_WK, and its length must equal the method's
    // wkEncSize exactly. For instance, if wkEncSize were 16, a 24-byte key would be rejected.
    if (this.wkEnc != null) {
      if (this.method == null) {
        throw new IllegalStateException("Method is not defined (encrypted working key defined)");
      } else if (this.method.getMethod().type != SPE_MTHDDAT.MethodType.MK_WK) {
        String errMsg = "Method %s does not accept an encrypted working key";
        throw new IllegalStateException(String.format(errMsg, this.method.getMethod().name()));
      } else if (this.wkEnc.getDataLength() != this.method.getMethod().wkEncSize) {
        String errMsg = "Given working key length is invalid for %s (expected: %d, given: %d)";
        throw new IllegalStateException(
            String.format(
                errMsg,
                this.method.getMethod().name(),
                this.method.getMethod().wkEncSize,
                this.wkEnc.getDataLength()));
      }
    } else if (this.method != null && this.method.getMethod().type == SPE_MTHDDAT.MethodType.MK_WK) {
      String errMsg = "Missing encrypted working key for method %s";
      throw new IllegalStateException(String.format(errMsg, this.method));
    }

    // Only pbkMod is tested because setPublicKey sets pbkMod and pbkExp together. KRAND requires
    // the key, and no other method accepts it.
    if (this.pbkMod != null) {
      if (this.method == null) {
        throw new IllegalStateException("Method is not defined (public key defined)");
      } else if (this.method.getMethod().type != SPE_MTHDDAT.MethodType.KRAND) {
        String errMsg = "Method %s does not accept a public key";
        throw new IllegalStateException(String.format(errMsg, this.method.getMethod().name()));
      }
    } else if (this.method != null && this.method.getMethod().type == SPE_MTHDDAT.MethodType.KRAND) {
      String errMsg = "Missing public key for method %s";
      throw new IllegalStateException(String.format(errMsg, this.method.getMethod().name()));
    }
  }

  public GTK() {
    super(ID, false);
  }

  /**
   * Returns -1 when tracks were never set; the other getters likewise return -1 or null for unset
   * properties.
   */
  public int getTracks() {
    return this.tracks == null ? -1 : this.tracks.getFlags();
  }

  /**
   * Each setter first refuses if the command is already built, then refuses a second value for the
   * same property, and returns this for chaining. Validation against the method waits until build
   * time, so setters may be called in any order.
   */
  public GTK setTracks(int flags) throws IllegalStateException {
    this.checkBuiltCommand();
    checkSetProperty(this.tracks);
    this.tracks = new SPE_TRACKS(flags);
    return this;
  }

  public SPE_MTHDDAT.Method getMethod() {
    return this.method == null ? null : this.method.getMethod();
  }

  public GTK setMethod(SPE_MTHDDAT.Method method) throws IllegalStateException {
    this.checkBuiltCommand();
    checkSetProperty(this.method);
    this.method = new SPE_MTHDDAT(method);
    return this;
  }

  public byte[] getIV() {
    return this.iv == null ? null : this.iv.getData();
  }

  public GTK setIV(byte[] iv) throws IllegalStateException {
    this.checkBuiltCommand();
    checkSetProperty(this.iv);
    this.iv = new SPE_IVCBC(iv);
    return this;
  }

  public int getOpnDig() {
    return this.opnDig == null ? -1 : this.opnDig.getDigits();
  }

  public GTK setOpnDig(int opnDig) throws IllegalStateException {
    this.checkBuiltCommand();
    checkSetProperty(this.opnDig);
    this.opnDig = new SPE_OPNDIG(opnDig);
    return this;
  }

  public int getKeyIdx() {
    return this.keyIdx == null ? -1 : this.keyIdx.getIndex();
  }

  public GTK setKeyIdx(int keyIdx) throws IllegalStateException {
    this.checkBuiltCommand();
    checkSetProperty(this.keyIdx);
    this.keyIdx = new SPE_KEYIDX(keyIdx);
    return this;
  }

  public byte[] getWkEnc() {
    return this.wkEnc == null ? null : this.wkEnc.getData();
  }

  public GTK setWkEnc(byte[] wkEnc) throws IllegalStateException {
    this.checkBuiltCommand();
    checkSetProperty(this.wkEnc);
    this.wkEnc = new SPE_WKENC(wkEnc);
    return this;
  }

  public BigInteger getPublicKeyModulus() {
    return this.pbkMod == null ? null : this.pbkMod.getModulus();
  }

  public BigInteger getPublicKeyExponent() {
    return this.pbkExp == null ? null : this.pbkExp.getExponent();
  }

  /**
   * Modulus and exponent both come from the same key, so the repeat check on pbkMod alone guards
   * both.
   */
  public GTK setPublicKey(RSAPublicKey key) throws IllegalStateException {
    this.checkBuiltCommand();
    checkSetProperty(this.pbkMod);
    this.pbkMod = new SPE_PBKMOD(key);
    this.pbkExp = new SPE_PBKEXP(key);
    return this;
  }

  /**
   * Narrows the base result to GTK.Response, the type that readResponse below wraps the reply in.
   */
  public GTK.Response send(Connection port) throws IOException, IllegalStateException {
    return (GTK.Response) super.send(port);
  }

  /**
   * Builds once and caches the result. Validation runs first, so a failing checkState leaves
   * clrdata null and the command still editable. Parameters are appended in a fixed order,
   * whatever order the setters were called in.
   */
  @Override
  protected AbecsBuffer getCLRDATA() throws IllegalStateException {
    if (this.clrdata == null) {
      this.checkState();
      AbecsBuilder builder = new AbecsBuilder(ID);
      if (this.tracks != null) {
        builder.addParameter(this.tracks);
      }

      if (this.method != null) {
        builder.addParameter(this.method);
      }

      if (this.iv != null) {
        builder.addParameter(this.iv);
      }

      if (this.opnDig != null) {
        builder.addParameter(this.opnDig);
      }

      if (this.keyIdx != null) {
        builder.addParameter(this.keyIdx);
      }

      if (this.wkEnc != null) {
        builder.addParameter(this.wkEnc);
      }

      // The exponent always follows the modulus; the two are both present or both absent.
      if (this.pbkMod != null) {
        builder.addParameter(this.pbkMod).addParameter(this.pbkExp);
      }

      this.clrdata = builder.build();
    }

    return this.clrdata;
  }

  protected GTK.Response readResponse(Connection port) throws IOException {
    return new GTK.Response(super.readResponse(port));
  }

  /**
   * LinkedHashMap keeps insertion order, so parameters print in the same order they are encoded,
   * with "(UNDEFINED)" for unset ones. The counter only decides when to insert the comma
   * separator.
   */
  @Override
  public String toString() {
    Map<String, Parameter> parameterMap = new LinkedHashMap();
    parameterMap.put("SPE_TRACKS", this.tracks);
    parameterMap.put("SPE_MTHDDAT", this.method);
    parameterMap.put("SPE_IVCBC", this.iv);
    parameterMap.put("SPE_OPNDIG", this.opnDig);
    parameterMap.put("SPE_KEYIDX", this.keyIdx);
    parameterMap.put("SPE_WKENC", this.wkEnc);
    parameterMap.put("SPE_PBKMOD", this.pbkMod);
    parameterMap.put("SPE_PBKEXP", this.pbkExp);
    StringBuilder builder = new StringBuilder(super.toString());
    builder.append(" { ");
    int counter = 0;

    for (Map.Entry<String, Parameter> entry : parameterMap.entrySet()) {
      if (counter > 0) {
        builder.append(", ");
      }

      Parameter param = (Parameter) entry.getValue();
      String key = (String) entry.getKey();
      builder.append(key);
      builder.append(": ");
      builder.append(param == null ? "(UNDEFINED)" : param.toString());
      ++counter;
    }

    return builder.append(" }").toString();
  }

  /**
   * Wraps a generic response. Each getter returns the first parameter with the matching numeric
   * identifier, cast to its type; toString treats a null result as absent.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
    Response(br.com.alvonia.gpinpad.Response response) {
      super(response);
    }

    public GTK getCommand() {
      return (GTK) super.getCommand();
    }

    public PP_ENCPAN getEncPan() {
      return (PP_ENCPAN) this.getFirstParameter(32842);
    }

    public PP_TRACK1 getTrack1() {
      return (PP_TRACK1) this.getFirstParameter(32836);
    }

    public PP_TRACK2 getTrack2() {
      return (PP_TRACK2) this.getFirstParameter(32837);
    }

    public PP_TRACK3 getTrack3() {
      return (PP_TRACK3) this.getFirstParameter(32838);
    }

    public PP_TRK1KSN getTrack1KSN() {
      return (PP_TRK1KSN) this.getFirstParameter(32839);
    }

    public PP_TRK2KSN getTrack2KSN() {
      return (PP_TRK2KSN) this.getFirstParameter(32840);
    }

    public PP_TRK3KSN getTrack3KSN() {
      return (PP_TRK3KSN) this.getFirstParameter(32841);
    }

    public PP_ENCPANKSN getEncPanKSN() {
      return (PP_ENCPANKSN) this.getFirstParameter(32843);
    }

    public PP_ENCKRAND getEncKrand() {
      return (PP_ENCKRAND) this.getFirstParameter(32867);
    }

    /**
     * Lists all nine parameters only for a GTK response with status OK; any other id or status
     * falls back to the base text.
     */
    @Override
    public String toString() {
      if (this.getId().equals(GTK.ID) && this.getStatus() == Status.OK) {
        Map<String, Integer> parameterMap = new LinkedHashMap();
        parameterMap.put("PP_ENCPAN", 32842);
        parameterMap.put("PP_TRACK1", 32836);
        parameterMap.put("PP_TRACK2", 32837);
        parameterMap.put("PP_TRACK3", 32838);
        parameterMap.put("PP_TRK1KSN", 32839);
        parameterMap.put("PP_TRK2KSN", 32840);
        parameterMap.put("PP_TRK3KSN", 32841);
        parameterMap.put("PP_ENCPANKSN", 32843);
        parameterMap.put("PP_ENCKRAND", 32867);
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(" { ");
        int counter = 0;

        for (Map.Entry<String, Integer> entry : parameterMap.entrySet()) {
          if (counter > 0) {
            builder.append(", ");
          }

          Parameter param = this.getFirstParameter((Integer) entry.getValue());
          String key = (String) entry.getKey();
          builder.append(key);
          builder.append(": ");
          builder.append(param == null ? "(UNDEFINED)" : param.toString());
          ++counter;
        }

        return builder.append(" }").toString();
      } else {
        return super.toString();
      }
    }
  }
}
