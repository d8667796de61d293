/*
 * Runs as a Robolectric test. main turns off preinstrumented jars, prints each failure's trace and
 * exits with 0 or 1. Every device is reached through gpos.a, which is read only after the init
 * thread is joined. Each device call returns an int status, printed beside the data it wrote into
 * the caller's arrays. One-element int arrays serve as out parameters for lengths, types and
 * statuses.
 */
package br.com.alvonia.gedi;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.solmevo.GediInitThread;
import br.com.alvonia.gpos.GPOS;
import gedi.BaseServiceBinder;
import gedi.IBaseService;

/** Starts GediInitThread, drives each adapter through its int-coded helper, then calls the base service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GediExample {
  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    Result result = JUnitCore.runClasses(GediExample.class);
    result.getFailures().forEach(f -> System.out.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    GPOS gpos = new GPOS();
    GediInitThread init = new GediInitThread(gpos, RuntimeEnvironment.getApplication());
    init.start();
    init.join();
    GEDI gedi = gpos.a;

    System.out.println("LED green on: " + gedi.getLED().setLed(1, (byte) 1));

    SmartCardDevice sc = gedi.getSMART();
    // One 64-byte buffer is reused for the ATR, the APDU reply and the ciphertext, so each dump is
    // printed before the next call overwrites it.
    byte[] buf = new byte[64];
    int[] len = new int[1];
    int[] type = new int[1];
    System.out.println("card reset: " + sc.resetEmv(0, 0, buf, len, type)
                       + " ATR " + hex(buf, len[0]) + " type " + type[0]);
    // A five-byte ISO 7816 case-2 APDU: CLA 00, INS 84, P1 and P2 00, and Le 08, which asks for
    // eight bytes.
    byte[] challenge = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
    System.out.println("GET CHALLENGE: " + sc.sendApdu(0, challenge, 5, buf, len) + " -> " + hex(buf, len[0]));
    System.out.println("status: " + sc.getStatus(0, type) + " -> " + type[0] + ", power off: " + sc.powerOff(0));

    KmsDevice kms = gedi.getKMS();
    byte[] key = "0123456789ABCDEF".getBytes();
    System.out.println("store TDES key 5: " + kms.saveKey(1, 0, 5, key, null)
                       + ", present: " + kms.checkKeyPresence(1, 0, 5));
    int[] outLen = new int[1];
    // The plaintext is exactly eight bytes, one TDES block; outLen gets the length that hex then
    // prints.
    System.out.println("encrypt: " + kms.encryptDataToBuffers(0, 1, 5, 0, "8 bytes!".getBytes(), null, null,
                                                              buf, outLen, new byte[10]) + " -> " + hex(buf, outLen[0]));

    MsrDevice msr = gedi.getMSR();
    msr.swipe("%B4000^CARDHOLDER^2912?", ";4000=2912?", null);
    // 79, 40 and 107 are the ISO 7811 maximum character counts for tracks 1, 2 and 3.
    byte[] t1 = new byte[79], t2 = new byte[40], t3 = new byte[107];
    int[] l1 = new int[1], l2 = new int[1], l3 = new int[1];
    // Only the l2[0] bytes that readTracks reported are shown; getLastErrors then reuses l1 to l3
    // as outputs.
    System.out.println("swipe: " + msr.readTracks(t1, l1, t2, l2, t3, l3) + " track 2 "
                       + new String(t2, 0, l2[0]) + ", last errors: " + msr.getLastErrors(l1, l2, l3)
                       + " -> " + l1[0] + "," + l2[0] + "," + l3[0]);

    // A client sees the base service through the stub's asInterface on a new BaseServiceBinder.
    IBaseService service = IBaseService.BaseServiceStub.asInterface(new BaseServiceBinder());
    System.out.println("writeData: " + service.writeData(new byte[] {1, 2, 3}));
    byte[] out = new byte[4];
    int[] status = new int[1];
    System.out.println("readDataBuffer: " + service.readDataBuffer(out, status) + " -> " + Arrays.toString(out));
    service.setName("terminal-1");
    System.out.println("getName: " + service.getName());
  }

  /**
   * Formats the first n bytes as uppercase hex pairs: {0x3B, 0x00} with n 2 gives 3B00. If n
   * exceeds b.length, it throws.
   */
  private static String hex(byte[] b, int n) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) {
      sb.append(String.format("%02X", b[i]));
    }
    return sb.toString();
  }
}
