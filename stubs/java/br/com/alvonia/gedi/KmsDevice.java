// Stand-in for the device's key store: keys are kept per type and index (0-99) with their purpose,
// and EncryptData really ciphers with the stored key (javax.crypto, ECB or CBC, no padding). A
// DUKPT_TDES key is stored as 16 key bytes followed by its 10-byte initial KSN; each operation with
// it advances the KSN's 21-bit counter and ciphers with the stored key (no per-transaction key
// derivation). A key check value, when given, must match the start of the key's cipher of zeros.
package br.com.alvonia.gedi;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

public class KmsDevice extends KmsAdapter {
  private static class Key {
    GEDI_KMS_e_KEYPURPOSE purpose;
    byte[] key;
    byte[] ksn;
  }

  private final Map<String, Key> keys = new HashMap<>();

  private static String slot(GEDI_KMS_e_KEYTYPE type, int index) throws GediException {
    if (type == null) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_TYPE);
    }
    if (index < 0 || index > 99) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_INDEX);
    }
    return type.name() + index;
  }

  private static byte[] cipher(GEDI_KMS_e_KEYTYPE type, byte[] key, boolean encrypt, GEDI_KMS_e_EncMode mode,
                               byte[] iv, byte[] input) throws GediException {
    String alg = type == GEDI_KMS_e_KEYTYPE.AES ? "AES" : type == GEDI_KMS_e_KEYTYPE.DES ? "DES" : "DESede";
    int block = type == GEDI_KMS_e_KEYTYPE.AES ? 16 : 8;
    if (input == null || input.length % block != 0) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_LENGTH);
    }
    if (alg.equals("DESede") && key.length == 16) {
      key = Arrays.copyOf(key, 24);
      System.arraycopy(key, 0, key, 16, 8);
    }
    try {
      Cipher c = Cipher.getInstance(alg + "/" + mode.name() + "/NoPadding");
      int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
      if (mode == GEDI_KMS_e_EncMode.CBC) {
        c.init(op, new SecretKeySpec(key, alg), new IvParameterSpec(iv == null ? new byte[block] : iv));
      } else {
        c.init(op, new SecretKeySpec(key, alg));
      }
      return c.doFinal(input);
    } catch (GeneralSecurityException e) {
      throw new GediException(GEDI_e_Ret.KMS_ERROR);
    }
  }

  private synchronized Key find(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int index)
    throws GediException {
    Key k = keys.get(slot(type, index));
    return k != null && k.purpose == purpose ? k : null;
  }

  @Override
  public synchronized GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data data) throws GediException {
    if (data.eOP == null) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_OPERATION);
    }
    if (data.eMode == null) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_MODE);
    }
    Key k = keys.get(slot(data.eKeyType, data.uiKeyIndex));
    if (k == null) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_KEY);
    }
    if (k.ksn != null) {
      int counter = (((k.ksn[7] & 0x1F) << 16) | ((k.ksn[8] & 0xFF) << 8) | (k.ksn[9] & 0xFF)) + 1;
      if (counter > 0x1FFFFF) {
        throw new GediException(GEDI_e_Ret.KMS_KEY_EXPIRED);
      }
      k.ksn[7] = (byte) ((k.ksn[7] & 0xE0) | (counter >> 16));
      k.ksn[8] = (byte) (counter >> 8);
      k.ksn[9] = (byte) counter;
    }
    GEDI_KMS_st_Data out = new GEDI_KMS_st_Data(data.bVersion, data.eOP, data.eKeyType, data.uiKeyIndex,
                                                data.eMode, data.abInput, data.abAAD, data.abICV);
    out.abOutput = cipher(data.eKeyType, k.key, data.eOP == GEDI_KMS_e_OP.ENCRYPT, data.eMode, data.abICV,
                          data.abInput);
    out.abKSN = k.ksn == null ? null : k.ksn.clone();
    return out;
  }

  @Override
  public int processWithCallbacks(int operationFlags, int keyType, int keyIndex, int iv1, boolean pinRequired,
                                  GEDI_KMS_st_Control.Callbacks cb, boolean skipCooldown, byte[] authTag,
                                  int[] result) {
    return GEDI_e_Ret.NOT_SUPPORTED.getValue();
  }

  @Override
  public boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE purpose, int index)
    throws GediException {
    return find(keyType, purpose, index) != null;
  }

  @Override
  public synchronized byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE purpose, int index)
    throws GediException {
    if (keyType != GEDI_KMS_e_KEYTYPE.DUKPT_TDES) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_TYPE);
    }
    Key k = find(keyType, purpose, index);
    if (k == null) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_KEY);
    }
    return k.ksn.clone();
  }

  @Override
  public synchronized void storeKey(GEDI_KMS_st_SaveKey save) throws GediException {
    String slot = slot(save.eKeyType, save.uiKeyIndex);
    if (save.eKeyPurpose == null) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_PURPOSE);
    }
    int len = save.abKey == null ? 0 : save.abKey.length;
    boolean lenOk;
    switch (save.eKeyType) {
      case DES: lenOk = len == 8; break;
      case TDES: lenOk = len == 16 || len == 24; break;
      case AES: lenOk = len == 16 || len == 24 || len == 32; break;
      default: lenOk = len == 26; break;
    }
    if (!lenOk) {
      throw new GediException(GEDI_e_Ret.KMS_INVALID_LENGTH);
    }
    Key k = new Key();
    k.purpose = save.eKeyPurpose;
    k.key = Arrays.copyOf(save.abKey, save.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES ? 16 : len);
    k.ksn = save.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES ? Arrays.copyOfRange(save.abKey, 16, 26) : null;
    if (save.abKCV != null && save.abKCV.length > 0) {
      byte[] zeros = new byte[save.eKeyType == GEDI_KMS_e_KEYTYPE.AES ? 16 : 8];
      byte[] kcv = cipher(save.eKeyType, k.key, true, GEDI_KMS_e_EncMode.ECB, null, zeros);
      if (save.abKCV.length > kcv.length || !Arrays.equals(save.abKCV, Arrays.copyOf(kcv, save.abKCV.length))) {
        throw new GediException(GEDI_e_Ret.KMS_INVALID_KCV);
      }
    }
    keys.put(slot, k);
  }

  @Override
  public int processKeyOperation(int operation, int type, byte[] material, int length, String label, byte[] kek,
                                 byte[] hash) {
    return GEDI_e_Ret.NOT_SUPPORTED.getValue();
  }

  @Override
  public synchronized void resetKms() throws GediException {
    keys.clear();
  }
}
