/*
 * Exposes magnetic-stripe reads through caller-supplied buffers and length arrays, and returns
 * GEDI_e_Ret codes. Both wrappers call an abstract IMSR method, then unpack its result struct into
 * the output arrays.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IMSR;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;

public abstract class MsrAdapter implements IMSR {
  @Override
  public abstract GEDI_MSR_st_Tracks Read() throws GediException;

  @Override
  public abstract GEDI_MSR_st_LastErrors LastErrorGet() throws GediException;

  public int readTracks(byte[] track1, int[] pLen1, byte[] track2, int[] pLen2, byte[] track3,
                        int[] pLen3) {
    try {
      GEDI_MSR_st_Tracks tracks = Read();
      // A null result means no swipe and returns MSR_NO_SWIPE (10901), with every length left
      // untouched.
      if (tracks == null) {
        return GEDI_e_Ret.MSR_NO_SWIPE.getValue();
      }
      // All three lengths are stored before any copy. If a track buffer is too short, the copy
      // fails and MSR_ERROR is returned, but the lengths already hold their values.
      pLen1[0] = tracks.abTk1Buf.length;
      pLen2[0] = tracks.abTk2Buf.length;
      pLen3[0] = tracks.abTk3Buf.length;
      System.arraycopy(tracks.abTk1Buf, 0, track1, 0, pLen1[0]);
      System.arraycopy(tracks.abTk2Buf, 0, track2, 0, pLen2[0]);
      System.arraycopy(tracks.abTk3Buf, 0, track3, 0, pLen3[0]);
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
      return GEDI_e_Ret.MSR_ERROR.getValue();
    }

    return GEDI_e_Ret.OK.getValue();
  }

  /**
   * Unlike readTracks, this method does not catch other exceptions, such as a null errors struct,
   * so they reach the caller.
   */
  public int getLastErrors(int[] pLastError1, int[] pLastError2, int[] pLastError3) {
    try {
      GEDI_MSR_st_LastErrors errors = LastErrorGet();
      pLastError1[0] = errors.peTk1Err.getValue();
      pLastError2[0] = errors.peTk2Err.getValue();
      pLastError3[0] = errors.peTk3Err.getValue();
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    }
    return GEDI_e_Ret.OK.getValue();
  }
}
