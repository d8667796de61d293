// Stand-in for the device's magnetic stripe reader: swipe() passes a card, Read() takes the tracks
// of the last swipe once, checking each track's characters (track 1: 0x20-0x5F, tracks 2 and 3:
// 0x30-0x3F); a bad track reads empty and its error is kept for LastErrorGet().
package br.com.alvonia.gedi;

import java.nio.charset.StandardCharsets;

import br.com.alvonia.gedi.enums.GEDI_MSR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;

public class MsrDevice extends MsrAdapter {
  private String[] swiped;
  private GEDI_MSR_st_LastErrors lastErrors;

  public synchronized void swipe(String track1, String track2, String track3) {
    swiped = new String[] {track1, track2, track3};
  }

  @Override
  public synchronized GEDI_MSR_st_Tracks Read() throws GediException {
    if (swiped == null) {
      return null;
    }
    byte[][] buf = new byte[3][];
    GEDI_MSR_e_Status[] st = new GEDI_MSR_e_Status[3];
    for (int i = 0; i < 3; i++) {
      byte[] b = swiped[i] == null ? new byte[0] : swiped[i].getBytes(StandardCharsets.ISO_8859_1);
      st[i] = b.length == 0 ? GEDI_MSR_e_Status.BLANK : GEDI_MSR_e_Status.SUCCESS;
      for (byte c : b) {
        if (i == 0 ? c < 0x20 || c > 0x5F : c < 0x30 || c > 0x3F) {
          st[i] = GEDI_MSR_e_Status.INVALID_CHAR;
          b = new byte[0];
          break;
        }
      }
      buf[i] = b;
    }
    swiped = null;
    lastErrors = new GEDI_MSR_st_LastErrors(st[0], st[1], st[2]);
    return new GEDI_MSR_st_Tracks(buf[0], buf[1], buf[2]);
  }

  @Override
  public synchronized GEDI_MSR_st_LastErrors LastErrorGet() throws GediException {
    if (lastErrors == null) {
      throw new GediException(GEDI_e_Ret.MSR_NO_SWIPE);
    }
    return lastErrors;
  }
}
