package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;

/**
 * A key to store: its slot (type, purpose, index), the key bytes and its check value.
 */
public class GEDI_KMS_st_SaveKey {
  public byte bVersion;
  public GEDI_KMS_e_KEYTYPE eKeyType;
  public GEDI_KMS_e_KEYPURPOSE eKeyPurpose;
  public int uiKeyIndex;
  public byte[] abKey;
  public byte[] abKCV;

  public GEDI_KMS_st_SaveKey(byte bVersion, GEDI_KMS_e_KEYTYPE eKeyType, GEDI_KMS_e_KEYPURPOSE eKeyPurpose,
                             int uiKeyIndex, byte[] abKey, byte[] abKCV) {
    this.bVersion = bVersion;
    this.eKeyType = eKeyType;
    this.eKeyPurpose = eKeyPurpose;
    this.uiKeyIndex = uiKeyIndex;
    this.abKey = abKey;
    this.abKCV = abKCV;
  }
}
