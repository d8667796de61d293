package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Type;

/**
 * Answer to a card reset: the ATR and, when known, the card type.
 */
public class GEDI_SMART_st_ResetInfo {
  public byte[] abATR;
  public GEDI_SMART_e_Type peCardType;

  public GEDI_SMART_st_ResetInfo(byte[] abATR, GEDI_SMART_e_Type peCardType) {
    this.abATR = abATR;
    this.peCardType = peCardType;
  }
}
