/*
 * Maps the per-track read outcomes SUCCESS, BLANK and INVALID_CHAR to the codes 0 to 2, and back
 * again by code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of one track, reported in GEDI_MSR_st_LastErrors. valueOf gives null for an unknown value.
 */
public enum GEDI_MSR_e_Status implements IEnums {
  SUCCESS(0),
  BLANK(1),
  INVALID_CHAR(2);

  private static final Map<Integer,GEDI_MSR_e_Status> valueMap =
    new HashMap<Integer,GEDI_MSR_e_Status>();

  static {
    // Fills the map from values() in declaration order at class load; codes must stay distinct,
    // because a repeated code would overwrite the earlier entry.
    for (GEDI_MSR_e_Status type : GEDI_MSR_e_Status.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_MSR_e_Status(int value){
    this.value = value;
  }

  public static GEDI_MSR_e_Status valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
