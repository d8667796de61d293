/*
 * Maps the block cipher modes ECB and CBC to the int codes 0 and 1, and back again by code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Block cipher mode. valueOf gives null for an unknown value.
 */
public enum GEDI_KMS_e_EncMode implements IEnums {
  ECB(0),
  CBC(1);

  /**
   * Declared before the static block because static initializers run in source order; if the two
   * were swapped, the loop would put into a null map.
   */
  private static final Map<Integer,GEDI_KMS_e_EncMode> valueMap =
    new HashMap<Integer,GEDI_KMS_e_EncMode>();

  static {
    for (GEDI_KMS_e_EncMode type : GEDI_KMS_e_EncMode.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_KMS_e_EncMode(int value){
    this.value = value;
  }

  public static GEDI_KMS_e_EncMode valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
