/*
 * Card reader module: Read returns the three tracks of a swipe, and LastErrorGet returns the
 * outcome of each track.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;

public interface IMSR {
  GEDI_MSR_st_Tracks Read() throws GediException;

  GEDI_MSR_st_LastErrors LastErrorGet() throws GediException;
}
