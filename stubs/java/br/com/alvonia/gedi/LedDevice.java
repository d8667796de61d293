// Stand-in for the device's LEDs: each LED keeps the state it was last set to.
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;

public class LedDevice extends LedAdapter {
  private final boolean[] on = new boolean[GEDI_LED_e_Id.values().length];

  @Override
  public synchronized void Set(GEDI_LED_e_Id id, boolean state) throws GediException {
    if (id == null) {
      throw new GediException(GEDI_e_Ret.LED_NOT_EXIST);
    }
    on[id.ordinal()] = state;
  }

  public synchronized boolean isOn(GEDI_LED_e_Id id) {
    return on[id.ordinal()];
  }
}
