/*
 * IOException signalling a timeout. The varargs constructor applies String.format only when
 * arguments are given, so a message containing % with no arguments is used verbatim.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;

public class TimeoutException extends IOException {
  public TimeoutException() {
    super();
  }

  public TimeoutException(Throwable cause) {
    super(cause);
  }

  public TimeoutException(String message, Object... args) {
    super((args.length == 0) ? message : String.format(message, args));
  }
}
