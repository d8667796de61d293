/*
 * Maps the four key algorithms to the int codes 0 to 3, with a reverse lookup by code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Key algorithms of the key store. valueOf gives null for an unknown value.
 */
public enum GEDI_KMS_e_KEYTYPE implements IEnums {
  DES(0),
  TDES(1),
  AES(2),
  DUKPT_TDES(3);

  private static final Map<Integer,GEDI_KMS_e_KEYTYPE> valueMap =
    new HashMap<Integer,GEDI_KMS_e_KEYTYPE>();

  static {
    for (GEDI_KMS_e_KEYTYPE type : GEDI_KMS_e_KEYTYPE.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_KMS_e_KEYTYPE(int value){
    this.value = value;
  }

  /**
   * Overloads the generated valueOf(String). The lookup goes through valueMap, which the static
   * block fills once at class load, so for example valueOf(3) gives DUKPT_TDES.
   */
  public static GEDI_KMS_e_KEYTYPE valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
