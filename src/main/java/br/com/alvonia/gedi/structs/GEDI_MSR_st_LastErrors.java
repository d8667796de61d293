/*
 * Fields are public and not final, so readers see whatever a caller last assigned; a status built
 * with GEDI_MSR_e_Status.valueOf from an unknown code is null.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_MSR_e_Status;

/**
 * Outcome of each track of the last swipe.
 */
public class GEDI_MSR_st_LastErrors {
  public GEDI_MSR_e_Status peTk1Err;
  public GEDI_MSR_e_Status peTk2Err;
  public GEDI_MSR_e_Status peTk3Err;

  public GEDI_MSR_st_LastErrors(GEDI_MSR_e_Status peTk1Err, GEDI_MSR_e_Status peTk2Err,
                                GEDI_MSR_e_Status peTk3Err) {
    this.peTk1Err = peTk1Err;
    this.peTk2Err = peTk2Err;
    this.peTk3Err = peTk3Err;
  }
}
