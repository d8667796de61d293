package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Supply voltage used when a card is powered up. valueOf gives null for an unknown value.
 */
public enum GEDI_SMART_e_Voltage implements IEnums {
  VOLTAGE_5V(0),
  VOLTAGE_3V(1),
  VOLTAGE_1_8V(2);

  private static final Map<Integer,GEDI_SMART_e_Voltage> valueMap =
    new HashMap<Integer,GEDI_SMART_e_Voltage>();

  static {
    for (GEDI_SMART_e_Voltage type : GEDI_SMART_e_Voltage.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_SMART_e_Voltage(int value){
    this.value = value;
  }

  public static GEDI_SMART_e_Voltage valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
