// Stand-in for the device's smart card reader: the user slot holds a card, the SAM slots are empty.
// The card answers a reset at 5 V or 3 V with its ATR (at 1.8 V it stays mute) and, once powered,
// answers APDUs: SELECT by name of its one application and GET CHALLENGE.
package br.com.alvonia.gedi;

import java.security.SecureRandom;
import java.util.Arrays;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Type;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_SMART_st_ResetInfo;

public class SmartCardDevice extends SmartCardAdapter {
  /** TS direct convention, T0: no interface bytes, five historical bytes ("SIM01"). */
  static final byte[] ATR = {0x3B, 0x05, 0x53, 0x49, 0x4D, 0x30, 0x31};
  static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x01, 0x01};

  private final SecureRandom random = new SecureRandom();
  private boolean powered;

  private void checkCard(GEDI_SMART_e_Slot slot) throws GediException {
    if (slot == null) {
      throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
    }
    // Only the USER slot ever holds a card in this stub: every other slot reports the card absent,
    // here and in Status, whatever a real reader would find inserted.
    if (slot != GEDI_SMART_e_Slot.USER) {
      throw new GediException(GEDI_e_Ret.SMART_ABSENT);
    }
  }

  @Override
  public synchronized GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage)
    throws GediException {
    checkCard(slot);
    if (voltage == null) {
      throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
    }
    // A reset at 1.8 V always fails as mute, and 5 V or 3 V always succeeds with the same fixed
    // ATR, where a real reader reports what the inserted card answers.
    if (voltage == GEDI_SMART_e_Voltage.VOLTAGE_1_8V) {
      powered = false;
      throw new GediException(GEDI_e_Ret.SMART_MUTE);
    }
    powered = true;
    return new GEDI_SMART_st_ResetInfo(ATR.clone(), GEDI_SMART_e_Type.T0);
  }

  @Override
  public synchronized GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage voltage)
    throws GediException {
    checkCard(slot);
    if (!powered) {
      throw new GediException(GEDI_e_Ret.SMART_NOT_ACTIVATED);
    }
    return new GEDI_SMART_st_ResetInfo(ATR.clone(), GEDI_SMART_e_Type.T0);
  }

  @Override
  public synchronized byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] command) throws GediException {
    checkCard(slot);
    if (!powered) {
      throw new GediException(GEDI_e_Ret.SMART_NOT_ACTIVATED);
    }
    if (command == null || command.length < 4) {
      return sw(0x6700);
    }
    if (command[0] != 0x00) {
      return sw(0x6E00);
    }
    switch (command[1] & 0xFF) {
      case 0xA4: // SELECT: by name only
        int lc = command.length > 4 ? command[4] & 0xFF : 0;
        if (command[2] != 0x04 || command.length < 5 + lc) {
          return sw(0x6A86);
        }
        if (!Arrays.equals(Arrays.copyOfRange(command, 5, 5 + lc), AID)) {
          return sw(0x6A82);
        }
        byte[] fci = new byte[4 + AID.length + 2];
        fci[0] = 0x6F;
        fci[1] = (byte) (2 + AID.length);
        fci[2] = (byte) 0x84;
        fci[3] = (byte) AID.length;
        System.arraycopy(AID, 0, fci, 4, AID.length);
        fci[fci.length - 2] = (byte) 0x90;
        return fci;
      case 0x84: // GET CHALLENGE: Le random bytes, 8 when Le is absent
        int le = command.length > 4 ? command[4] & 0xFF : 8;
        byte[] out = new byte[le + 2];
        random.nextBytes(out);
        out[le] = (byte) 0x90;
        out[le + 1] = 0x00;
        return out;
      default:
        return sw(0x6D00);
    }
  }

  private static byte[] sw(int sw) {
    return new byte[] {(byte) (sw >> 8), (byte) sw};
  }

  @Override
  public synchronized GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException {
    if (slot == null) {
      throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
    }
    if (slot != GEDI_SMART_e_Slot.USER) {
      return GEDI_SMART_e_Status.ABSENT;
    }
    return powered ? GEDI_SMART_e_Status.ACTIVE : GEDI_SMART_e_Status.PRESENT;
  }

  @Override
  public synchronized void PowerOff(GEDI_SMART_e_Slot slot) throws GediException {
    checkCard(slot);
    powered = false;
  }
}
