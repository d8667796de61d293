/*
 * Carries a working key encrypted under a master key, 8 or 16 bytes long, where the length selects
 * DES or triple-DES through Method. The data can be built from already encrypted bytes, from a
 * plain working key plus master key encrypted here in ECB mode by getWkEnc, or from another
 * parameter's data. getMethod derives the method from the stored length each time it is called.
 */
package br.com.alvonia.gpinpad;

public final class SPE_WKENC extends Parameter.RawDataParameter {
  public static final int ID = 0x000A;

  static final Factory FACTORY = SPE_WKENC::new;

  // ---

  static byte[] getWkEnc(byte[] workingKey, byte[] masterKey) {
    if (workingKey == null)
      throw new IllegalArgumentException("Working key cannot be null");

    if (masterKey == null)
      throw new IllegalArgumentException("Master key cannot be null");

    if (workingKey.length != masterKey.length)
      throw new IllegalArgumentException("Working key and master key have distinct sizes");

    final Method method;

    // The two keys must share a length of 8 or 16. For example, 16-byte keys select MK_TDES, while
    // 12-byte keys give null and are rejected.
    if ((method = Method.forKeyLength(workingKey.length)) == null) {
      throw new IllegalArgumentException(String.format("Invalid key length: %d (expected: either %d or %d)",
          workingKey.length, Method.MK_DES.keyLength, Method.MK_TDES.keyLength));
    }

    // ECB over the whole working key works for both lengths because 8 and 16 are multiples of the
    // 8-byte DES block.
    return method.getCipher(masterKey).encryptECB(workingKey);
  }

  SPE_WKENC(Parameter other) {
    // The base class receives the bounds 0 and 16. The check below narrows the accepted lengths to
    // exactly 8 or 16.
    super(ID, other, 0, Method.MK_TDES.keyLength);

    if (Method.forKeyLength(getParamData().availableRead()) == null)
      throw new ProtocolException("Invalid data length: %d (expected either %d or %d)", getParamData().availableRead(),
          Method.MK_DES.keyLength, Method.MK_TDES.keyLength);
  }

  // (8 or 16) Working key 8 or 16 byte encrypted by the MK. The MK length (8 for
  // DES or 16 for TDES) determines the method that is used when encrypting the WK
  public SPE_WKENC(byte[] encryptedKey) {
    super(ID, encryptedKey, 0, Method.MK_TDES.keyLength);

    if (Method.forKeyLength(encryptedKey.length) == null) {
      throw new IllegalArgumentException(String.format("Invalid encrypted working key length: %d (expected: either %d or %d)",
          encryptedKey.length, Method.MK_DES.keyLength, Method.MK_TDES.keyLength));
    }
  }

  // Automatically uses ECB
  // Working key 8 or 16 bytes (TDES)
  // Master key 8 or 16 bytes (TDES)
  public SPE_WKENC(byte[] workingKey, byte[] masterKey) {
    // getWkEnc runs before the delegation, so a null or mismatched key fails before any parameter
    // data exists.
    this(getWkEnc(workingKey, masterKey));
  }

  public Method getMethod() {
    return Method.forKeyLength(getParamData().availableRead());
  }

  public enum Method {
    @Deprecated
    MK_DES(Long.BYTES),

    MK_TDES(2 * Long.BYTES);

    // ---

    static Method forKeyLength(int keyLength) {
      // Long.BYTES is 8, so 8 maps to MK_DES, 16 maps to MK_TDES, and every other length maps to
      // null.
      switch (keyLength) {
      case Long.BYTES:
        return MK_DES;
      case 2 * Long.BYTES:
        return MK_TDES;
      default:
        return null;
      }
    }

    // ---

    final int keyLength;

    Method(int keyLength) {
      this.keyLength = keyLength;
    }

    Utils.BlockCipher getCipher(byte[] key) {
      if (key == null)
        throw new IllegalArgumentException("Key cannot be null");

      // The master key length must match this method, so a 16-byte key cannot be used with MK_DES.
      if (key.length != keyLength)
        throw new IllegalArgumentException(String.format("Invalid key length: %d (expected: %d)", key.length, keyLength));

      switch (this) {
      case MK_DES:
        return new Utils.DES.Key(key);

      case MK_TDES:
        return new Utils.DESede.Key(key);

      default:
        throw new UnsupportedOperationException("Unsupported method: " + name());
      }
    }

    @Override
    public String toString() {
      return name();
    }
  }
}
