/*
 * Command whose CLRDATA is only its own 3-character ID. The buffer is built once in the
 * constructor and returned unchanged by getCLRDATA.
 */
package br.com.alvonia.gpinpad;

public final class TLE extends Command {
  private static final String ID = "TLE";

  private final AbecsBuffer clrdata;

  public TLE() {
    super(ID, false);
    clrdata = new AbecsBuffer(ID.length()).writeA(ID.length(), ID);
  }

  @Override
  protected AbecsBuffer getCLRDATA() {
    return clrdata;
  }
}
