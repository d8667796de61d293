package br.com.alvonia.gedi.structs;

/**
 * The three tracks of a swipe. A track that was not read is empty.
 */
public class GEDI_MSR_st_Tracks {
  public byte[] abTk1Buf;
  public byte[] abTk2Buf;
  public byte[] abTk3Buf;

  public GEDI_MSR_st_Tracks(byte[] abTk1Buf, byte[] abTk2Buf, byte[] abTk3Buf) {
    this.abTk1Buf = abTk1Buf;
    this.abTk2Buf = abTk2Buf;
    this.abTk3Buf = abTk3Buf;
  }
}
