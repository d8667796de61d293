/*
 * Maps the slot states ABSENT, PRESENT and ACTIVE to the codes 0 to 2, and back again by code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * State of a smart card slot. valueOf gives null for an unknown value.
 */
public enum GEDI_SMART_e_Status implements IEnums {
  ABSENT(0),
  PRESENT(1),
  ACTIVE(2);

  private static final Map<Integer,GEDI_SMART_e_Status> valueMap =
    new HashMap<Integer,GEDI_SMART_e_Status>();

  static {
    for (GEDI_SMART_e_Status type : GEDI_SMART_e_Status.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_SMART_e_Status(int value){
    this.value = value;
  }

  /**
   * Overloads the generated valueOf(String) with a lookup by code; for example valueOf(1) returns
   * PRESENT, and a negative code finds no entry.
   */
  public static GEDI_SMART_e_Status valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
