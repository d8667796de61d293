/*
 * Turns int-coded KMS calls into calls on the typed IKMS methods and turns their outcome back into
 * GEDI_e_Ret numbers. Each wrapper maps its int arguments to enum values, calls an abstract method
 * that a subclass supplies, and copies any result into arrays the caller provides. A GediException
 * returns its own error code. In encryptDataToBuffers and readDukptKsn, any other exception
 * returns KMS_ERROR (12200). Caller buffers must be large enough, because the copies do no size
 * checks.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IKMS;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

public abstract class KmsAdapter implements IKMS {
  private GEDI_KMS_st_Control control;

  public KmsAdapter(){
    control = new GEDI_KMS_st_Control();
  }

  @Override
  public abstract GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data data) throws GediException;

  public abstract int processWithCallbacks(int operationFlags, int keyType, int keyIndex,
                                           int iv1, boolean pinRequired, GEDI_KMS_st_Control.Callbacks cb,
                                           boolean skipCooldown, byte[] authTag, int[] result);

  @Override
  public abstract boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE purpose, int index) throws GediException;

  @Override
  public abstract byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE purpose, int index)
    throws GediException;

  public abstract void storeKey(GEDI_KMS_st_SaveKey save) throws GediException;

  public abstract int processKeyOperation(int operation, int type, byte[] material, int length, String label, byte[] kek, byte[] hash);

  public abstract void resetKms() throws GediException;

  /**
   * A present key returns OK (0) and an absent key returns TEST_FAIL (2), so a missing key is not
   * reported as an error. Only GediException is caught, so any other exception reaches the caller.
   */
  public int checkKeyPresence(int keyType, int keyPurpose, int keyIndex) {
    try {
      return KeyPresenceTest(GEDI_KMS_e_KEYTYPE.valueOf(keyType),
                             GEDI_KMS_e_KEYPURPOSE.valueOf(keyPurpose), keyIndex) ? GEDI_e_Ret.OK.getValue() :
        GEDI_e_Ret.TEST_FAIL.getValue();
    } catch (GediException e) {
      e.printStackTrace();
      return e.getErrorCode().getValue();
    }
  }

  /**
   * On success the result bytes go into outputData and their count into outputLength[0]. An
   * outputData shorter than the result makes arraycopy throw, which returns KMS_ERROR with
   * outputLength[0] left unchanged.
   */
  public int encryptDataToBuffers(int operation, int keyType, int keyIndex, int encMode,
                                  byte[] inputData, byte[] aad, byte[] ivOrTag, byte[] outputData,
                                  int[] outputLength, byte[] ksnOut) {
    try {
      GEDI_KMS_st_Data input = new GEDI_KMS_st_Data((byte) 0x00, GEDI_KMS_e_OP.valueOf(operation), GEDI_KMS_e_KEYTYPE.valueOf(keyType),
                                                    keyIndex, GEDI_KMS_e_EncMode.valueOf(encMode),
                                                    inputData, aad, ivOrTag);
      GEDI_KMS_st_Data output = EncryptData(input);
      System.arraycopy(output.abOutput, 0, outputData, 0, output.abOutput.length);
      outputLength[0] = output.abOutput.length;

      // ksnOut is written only when the result carries a KSN, so otherwise it keeps whatever the
      // caller put there.
      if (output.abKSN != null) {
        System.arraycopy(output.abKSN, 0, ksnOut, 0, output.abKSN.length);
      }

      // 0x0000 is the same value as GEDI_e_Ret.OK.
      return 0x0000;

    } catch (GediException e) {
      e.printStackTrace();
      return e.getErrorCode().getValue();
    } catch (Exception e) {
      return GEDI_e_Ret.KMS_ERROR.getValue();
    }
  }

  /**
   * Exactly the first 10 bytes of the KSN are copied, so ksnOut needs at least 10 bytes. A null
   * KSN, or one shorter than 10 bytes, throws inside the try and returns KMS_ERROR.
   */
  int readDukptKsn(int keyType, int keyPurpose, int keyIndex, byte[] ksnOut) {
    try {
      byte[] ksn = DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.valueOf(keyType), GEDI_KMS_e_KEYPURPOSE.valueOf(keyPurpose),
                               keyIndex);
      System.arraycopy(ksn, 0, ksnOut, 0, 10);

      return 0x0000;

    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
      return GEDI_e_Ret.KMS_ERROR.getValue();
    }
  }

  /**
   * OK is returned only after storeKey returns normally. Only GediException is caught here, so any
   * other exception reaches the caller.
   */
  public int saveKey(int keyType, int keyPurpose, int keyIndex, byte[] keyData, byte[] checksum) {
    try {
      storeKey(new GEDI_KMS_st_SaveKey((byte) 0x00, GEDI_KMS_e_KEYTYPE.valueOf(keyType),
                                       GEDI_KMS_e_KEYPURPOSE.valueOf(keyPurpose), keyIndex, keyData, checksum));
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    }
    return GEDI_e_Ret.OK.getValue();
  }
}
