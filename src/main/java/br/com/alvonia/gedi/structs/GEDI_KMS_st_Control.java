package br.com.alvonia.gedi.structs;

/**
 * Control block of a key store session.
 */
public class GEDI_KMS_st_Control {

  /**
   * Callbacks a key operation may call back into while it runs.
   */
  public interface Callbacks {
  }
}
