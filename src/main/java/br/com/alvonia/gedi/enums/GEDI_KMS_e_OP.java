/*
 * Maps the two operation directions, encrypt and decrypt, to the codes 0 and 1, and back again by
 * code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Direction of a key store operation. valueOf gives null for an unknown value.
 */
public enum GEDI_KMS_e_OP implements IEnums {
  ENCRYPT(0),
  DECRYPT(1);

  private static final Map<Integer,GEDI_KMS_e_OP> valueMap =
    new HashMap<Integer,GEDI_KMS_e_OP>();

  static {
    // Keys are the codes from getValue, so if two constants shared a code, only the later one
    // would stay in the map.
    for (GEDI_KMS_e_OP type : GEDI_KMS_e_OP.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_KMS_e_OP(int value){
    this.value = value;
  }

  public static GEDI_KMS_e_OP valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
