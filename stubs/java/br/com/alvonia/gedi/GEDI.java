// Stand-in for the vendor's device API entry point: one simulated device per process with its LEDs,
// smart card slots, key store and magnetic stripe reader, each behind a concrete adapter.
package br.com.alvonia.gedi;

import android.content.Context;

public class GEDI {
  private static GEDI instance;

  private final LedDevice led = new LedDevice();
  private final SmartCardDevice smart = new SmartCardDevice();
  private final KmsDevice kms = new KmsDevice();
  private final MsrDevice msr = new MsrDevice();

  private GEDI() {
  }

  public static synchronized GEDI getInstance(Context context) {
    if (instance == null) {
      instance = new GEDI();
    }
    return instance;
  }

  public LedDevice getLED() {
    return led;
  }

  public SmartCardDevice getSMART() {
    return smart;
  }

  public KmsDevice getKMS() {
    return kms;
  }

  public MsrDevice getMSR() {
    return msr;
  }
}
