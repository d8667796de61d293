/*
 * Adapts an int-coded LED call to the typed ILED Set method and returns GEDI_e_Ret codes.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ILED;

public abstract class LedAdapter implements ILED {
  @Override
  public abstract void Set(GEDI_LED_e_Id id, boolean state) throws GediException;

  /**
   * Any nonzero byte, such as 1 or -1, means true; only 0 means false.
   */
  int setLed(int id, byte state) {
    try {
      Set(GEDI_LED_e_Id.valueOf(id), state != 0);
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    }
    return GEDI_e_Ret.OK.getValue();
  }
}
