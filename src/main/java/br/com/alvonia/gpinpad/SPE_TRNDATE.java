/*
 * Date parameter with ID 0x0015. Every constructor passes only this ID plus its arguments to
 * Parameter.DateParameter, which holds the encoding and validation.
 */
package br.com.alvonia.gpinpad;

public final class SPE_TRNDATE extends Parameter.DateParameter {
  public static final int ID = 0x0015;

  static final Factory FACTORY = SPE_TRNDATE::new;

  // ---

  SPE_TRNDATE(Parameter other) {
    super(ID, other);
  }

  public SPE_TRNDATE() {
    super(ID);
  }

  public SPE_TRNDATE(String data) {
    super(ID, data);
  }

  public SPE_TRNDATE(int year, int month, int day) {
    super(ID, year, month, day);
  }
}
