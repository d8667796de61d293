package br.com.alvonia.gedi.exceptions;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;

/**
 * Thrown by the device modules. It carries the GEDI_e_Ret code that the int-coded adapters return.
 */
public class GediException extends Exception {
  private final GEDI_e_Ret errorCode;

  public GediException(GEDI_e_Ret errorCode) {
    super(String.valueOf(errorCode));
    this.errorCode = errorCode;
  }

  public GEDI_e_Ret getErrorCode() {
    return errorCode;
  }
}
