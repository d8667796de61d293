/*
 * Parameter block for one key store operation; the caller fills it through the constructor and
 * reads it back after the call.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;

/**
 * Input of a key store operation, and its result: abOutput, and abKSN for DUKPT keys (else null).
 */
public class GEDI_KMS_st_Data {
  public byte bVersion;
  public GEDI_KMS_e_OP eOP;
  public GEDI_KMS_e_KEYTYPE eKeyType;
  /**
   * Together with eKeyType, this selects the stored key; it matches the index parameter of
   * IKMS.KeyPresenceTest.
   */
  public int uiKeyIndex;
  public GEDI_KMS_e_EncMode eMode;
  public byte[] abInput;
  public byte[] abAAD;
  public byte[] abICV;
  /**
   * The constructor does not set abOutput or abKSN, so both stay null until an operation writes
   * them.
   */
  public byte[] abOutput;
  public byte[] abKSN;

  public GEDI_KMS_st_Data(byte bVersion, GEDI_KMS_e_OP eOP, GEDI_KMS_e_KEYTYPE eKeyType, int uiKeyIndex,
                          GEDI_KMS_e_EncMode eMode, byte[] abInput, byte[] abAAD, byte[] abICV) {
    this.bVersion = bVersion;
    this.eOP = eOP;
    this.eKeyType = eKeyType;
    this.uiKeyIndex = uiKeyIndex;
    this.eMode = eMode;
    this.abInput = abInput;
    this.abAAD = abAAD;
    this.abICV = abICV;
  }
}
