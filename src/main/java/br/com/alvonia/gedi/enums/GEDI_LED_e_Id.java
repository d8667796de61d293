/*
 * Maps the four LED colours to the int codes 0 to 3, with a lookup from a code back to its
 * constant.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * LED identifiers. valueOf gives null for an unknown value.
 */
public enum GEDI_LED_e_Id implements IEnums {
  RED(0),
  GREEN(1),
  BLUE(2),
  YELLOW(3);

  private static final Map<Integer,GEDI_LED_e_Id> valueMap =
    new HashMap<Integer,GEDI_LED_e_Id>();

  static {
    for (GEDI_LED_e_Id type : GEDI_LED_e_Id.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_LED_e_Id(int value){
    this.value = value;
  }

  /**
   * Reads valueMap, so valueOf(2) gives BLUE; the map is written only in the static block and is
   * only read afterwards.
   */
  public static GEDI_LED_e_Id valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
