/*
 * Maps the card types T0, T1 and SYNC to the codes 0 to 2, and back again by code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Card type reported in GEDI_SMART_st_ResetInfo.peCardType. valueOf gives null for an unknown value.
 */
public enum GEDI_SMART_e_Type implements IEnums {
  T0(0),
  T1(1),
  SYNC(2);

  /**
   * Must be declared ahead of the static block: static initializers run in source order, and the
   * loop below writes into this map.
   */
  private static final Map<Integer,GEDI_SMART_e_Type> valueMap =
    new HashMap<Integer,GEDI_SMART_e_Type>();

  static {
    for (GEDI_SMART_e_Type type : GEDI_SMART_e_Type.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_SMART_e_Type(int value){
    this.value = value;
  }

  public static GEDI_SMART_e_Type valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
