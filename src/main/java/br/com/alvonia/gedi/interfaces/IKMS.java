/*
 * Key store operations of the device layer; each of them may fail with GediException.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;

public interface IKMS {
  GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data data) throws GediException;

  /**
   * A stored key is addressed by its type, purpose and index together, the same three values that
   * DUKPTKSNGet takes.
   */
  boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE purpose, int index) throws GediException;

  byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE keyType, GEDI_KMS_e_KEYPURPOSE purpose, int index) throws GediException;
}
