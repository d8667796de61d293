/*
 * Smart card slot operations: reset or warm reset a card, exchange APDUs, query the slot status
 * and power the slot off.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_SMART_st_ResetInfo;

public interface ISMART {
  /**
   * Both reset methods take a slot and a supply voltage, and answer with a
   * GEDI_SMART_st_ResetInfo.
   */
  GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage) throws GediException;

  GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage) throws GediException;

  byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] command) throws GediException;

  GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException;

  void PowerOff(GEDI_SMART_e_Slot slot) throws GediException;
}
