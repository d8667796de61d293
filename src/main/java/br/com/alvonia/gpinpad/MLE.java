/*
 * Sends a fixed, parameterless MLE request whose encoded buffer is built once at construction.
 */
package br.com.alvonia.gpinpad;

public final class MLE extends Command {
  static final String ID = "MLE";

  // Clear
  private final AbecsBuffer clrdata;

  public MLE() {
    super(ID, false);
    this.clrdata = (new AbecsBuilder(ID)).build();
  }

  protected AbecsBuffer getCLRDATA() {
    return this.clrdata;
  }
}
