/*
 * Time parameter with ID 0x0016 whose constructors delegate to Parameter.TimeParameter. Three of
 * them pass false as the second argument, while the no-argument form passes only the ID.
 */
package br.com.alvonia.gpinpad;

public final class SPE_TRNTIME extends Parameter.TimeParameter {
  public static final int ID = 0x0016;

  static final Factory FACTORY = SPE_TRNTIME::new;

  // ---

  SPE_TRNTIME(Parameter other) {
    super(ID, false, other);
  }

  public SPE_TRNTIME(String data) {
    super(ID, false, data);
  }

  // 2 positions (3) Numeric - 24 hour clock
  public SPE_TRNTIME(int hour, int minute, int second) {
    super(ID, false, hour, minute, second);
  }

  public SPE_TRNTIME() {
    super(ID);
  }
}
