/*
 * Int-coded wrappers around the ISMART card methods, returning GEDI_e_Ret codes. Each wrapper maps
 * the port, and the voltage where used, to enum values. It then calls an abstract method and
 * copies the ATR or APDU response into caller buffers. A GediException returns its own code; in
 * every wrapper except powerOff, any other exception returns SMART_ERROR (11300).
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ISMART;
import br.com.alvonia.gedi.structs.GEDI_SMART_st_ResetInfo;

public abstract class SmartCardAdapter implements ISMART {
  @Override
  public abstract GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot,
                                  GEDI_SMART_e_Voltage voltage) throws GediException;

  @Override
  public abstract GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot,
                                      GEDI_SMART_e_Voltage voltage) throws GediException;

  @Override
  public abstract byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] command) throws GediException;

  @Override
  public abstract GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException;

  @Override
  public abstract void PowerOff(GEDI_SMART_e_Slot slot) throws GediException;

  /**
   * pLength[0] is set before the copy, so a buffer shorter than the ATR returns SMART_ERROR with
   * the length already written. type[0] is written only when a card type is reported; otherwise it
   * keeps its prior value.
   */
  int resetEmv(int port, int voltage, byte[] buffer, int[] pLength, int[] type) {
    try {
      GEDI_SMART_st_ResetInfo resp = ResetEMV(GEDI_SMART_e_Slot.valueOf(port), GEDI_SMART_e_Voltage.valueOf(voltage));
      pLength[0] = resp.abATR.length;
      System.arraycopy(resp.abATR, 0, buffer, 0, pLength[0]);
      if (resp.peCardType != null) {
        type[0] = resp.peCardType.getValue();
      }
      return GEDI_e_Ret.OK.getValue();
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
      return GEDI_e_Ret.SMART_ERROR.getValue();
    }
  }

  /**
   * The whole cmdBuffer array is passed to SendAPDU. resLen[0] is set before the copy, so a short
   * resBuffer returns SMART_ERROR with the length already written.
   */
  int sendApdu(int port, byte[] cmdBuffer, int cmdLen, byte[] resBuffer, int[] resLen) {
    try {
      byte[] out = SendAPDU(GEDI_SMART_e_Slot.valueOf(port), cmdBuffer);
      resLen[0] = out.length;
      System.arraycopy(out, 0, resBuffer, 0, out.length);
      return GEDI_e_Ret.OK.getValue();
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
      return GEDI_e_Ret.SMART_ERROR.getValue();
    }
  }

  /**
   * A null status from Status throws when getValue is called, and returns SMART_ERROR.
   */
  int getStatus(int port, int[] pStatus) {
    try {
      pStatus[0] = Status(GEDI_SMART_e_Slot.valueOf(port)).getValue();
      return GEDI_e_Ret.OK.getValue();
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
      return GEDI_e_Ret.SMART_ERROR.getValue();
    }
  }

  /**
   * Only GediException is caught here, so any other exception reaches the caller.
   */
  int powerOff(int port) {
    try {
      PowerOff(GEDI_SMART_e_Slot.valueOf(port));
      return GEDI_e_Ret.OK.getValue();
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    }
  }

  /**
   * Uses the same copy and card-type rules as resetEmv, but calls WarmResetEMV.
   */
  int warmResetEmv(int port, int voltage, byte[] buffer, int[] pLength, int[] type) {
    try {
      GEDI_SMART_st_ResetInfo resp = WarmResetEMV(GEDI_SMART_e_Slot.valueOf(port), GEDI_SMART_e_Voltage.valueOf(voltage));
      pLength[0] = resp.abATR.length;
      System.arraycopy(resp.abATR, 0, buffer, 0, pLength[0]);
      if (resp.peCardType != null) {
        type[0] = resp.peCardType.getValue();
      }
      return GEDI_e_Ret.OK.getValue();
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
      return GEDI_e_Ret.SMART_ERROR.getValue();
    }
  }
}
