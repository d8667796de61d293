package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * What a stored key may be used for. valueOf gives null for an unknown value.
 */
public enum GEDI_KMS_e_KEYPURPOSE implements IEnums {
  DATA(0),
  PIN(1),
  MAC(2);

  private static final Map<Integer,GEDI_KMS_e_KEYPURPOSE> valueMap =
    new HashMap<Integer,GEDI_KMS_e_KEYPURPOSE>();

  static {
    for (GEDI_KMS_e_KEYPURPOSE type : GEDI_KMS_e_KEYPURPOSE.values()) {
      valueMap.put(type.getValue(),type);
    }
  }

  private final int value;

  private GEDI_KMS_e_KEYPURPOSE(int value){
    this.value = value;
  }

  public static GEDI_KMS_e_KEYPURPOSE valueOf(int iType){
    return valueMap.get(iType);
  }

  @Override
  public int getValue() {
    return value;
  }
}
