package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Smart card slots: the user card and the SAM slots. valueOf gives null for an unknown value.
 */
public enum GEDI_SMART_e_Slot implements IEnums {
  USER(0),
  SAM_1(1),
  SAM_2(2);

  private static final Map<Integer,GEDI_SMART_e_Slot> valueMap =
    new HashMap<Integer,GEDI_SMART_e_Slot>();

  static {
    for (GEDI_SMART_e_Slot type : GEDI_SMART_e_Slot.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_SMART_e_Slot(int value){
    this.value = value;
  }

  public static GEDI_SMART_e_Slot valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
