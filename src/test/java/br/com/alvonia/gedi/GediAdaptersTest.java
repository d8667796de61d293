/*
 * Exercises the LED, smart-card and key-storage adapters in this package, plus the init thread
 * that gives a GPOS its GEDI instance. Each adapter method returns an int that is compared with
 * GEDI_e_Ret codes, and out values come back through one-element arrays. The smart-card tests show
 * the order of calls the adapter expects: resetEmv activates the slot, sendApdu works only while
 * the slot is active, and powerOff returns it to PRESENT. Device failures are reported as codes
 * rather than thrown.
 */
package br.com.alvonia.gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import app.solmevo.GediInitThread;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;
import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gpos.GPOS;

public class GediAdaptersTest {
  /**
   * Cached as ints because the adapters take and return raw values.
   */
  private static final int OK = GEDI_e_Ret.OK.getValue();
  private static final int USER = GEDI_SMART_e_Slot.USER.getValue();
  private static final int V5 = GEDI_SMART_e_Voltage.VOLTAGE_5V.getValue();
  private static final int TDES = GEDI_KMS_e_KEYTYPE.TDES.getValue();
  private static final int DATA = GEDI_KMS_e_KEYPURPOSE.DATA.getValue();

  @Test(timeout = 10000)
  public void initThreadSetsDeviceApi() throws InterruptedException {
    GPOS gpos = new GPOS();
    GediInitThread t = new GediInitThread(gpos, null);
    t.start();
    // join waits until the thread has finished before its result is read; the 10-second timeout
    // stops a thread that never ends.
    t.join();
    assertSame(GEDI.getInstance(null), gpos.a);
  }

  @Test
  public void ledOnOffAndUnknownLedGivesDeviceCode() {
    LedDevice led = new LedDevice();
    // A brightness of 0x80 turns the LED on and 0 turns it off; 99 is not an LED id, so the call
    // returns LED_NOT_EXIST.
    assertEquals(OK, led.setLed(GEDI_LED_e_Id.GREEN.getValue(), (byte) 0x80));
    assertTrue(led.isOn(GEDI_LED_e_Id.GREEN));
    assertEquals(OK, led.setLed(GEDI_LED_e_Id.GREEN.getValue(), (byte) 0));
    assertFalse(led.isOn(GEDI_LED_e_Id.GREEN));
    assertEquals(GEDI_e_Ret.LED_NOT_EXIST.getValue(), led.setLed(99, (byte) 1));
  }

  @Test
  public void smartCardResetApduStatusPowerOff() {
    SmartCardDevice sc = new SmartCardDevice();
    byte[] atr = new byte[33];
    // Seeded with -1 so the test can tell whether the adapter wrote them.
    int[] len = {-1};
    int[] type = {-1};
    assertEquals(OK, sc.resetEmv(USER, V5, atr, len, type));
    // Only the first len[0] bytes are compared, because the 33-byte buffer is larger than the ATR.
    assertArrayEquals(SmartCardDevice.ATR, Arrays.copyOf(atr, len[0]));
    assertEquals(0, type[0]);

    // ISO 7816 SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc 6, then a six-byte AID.
    byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06, (byte) 0xA0, 0x00, 0x00, 0x00, 0x01, 0x01};
    byte[] res = new byte[64];
    int[] resLen = {0};
    assertEquals(OK, sc.sendApdu(USER, select, select.length, res, resLen));
    // The 12-byte reply ends with its status word, so SW1 sits at index 10.
    assertEquals(12, resLen[0]);
    assertEquals((byte) 0x90, res[10]);

    int[] status = {-1};
    assertEquals(OK, sc.getStatus(USER, status));
    assertEquals(GEDI_SMART_e_Status.ACTIVE.getValue(), status[0]);
    assertEquals(OK, sc.powerOff(USER));
    assertEquals(OK, sc.getStatus(USER, status));
    assertEquals(GEDI_SMART_e_Status.PRESENT.getValue(), status[0]);
    // After powerOff the slot is no longer active, so the same APDU is refused.
    assertEquals(GEDI_e_Ret.SMART_NOT_ACTIVATED.getValue(), sc.sendApdu(USER, select, select.length, res, resLen));
  }

  @Test
  public void smartCardErrorPaths() {
    SmartCardDevice sc = new SmartCardDevice();
    int[] len = {-1};
    int[] type = {-1};
    // A device GediException comes back as its own code.
    assertEquals(GEDI_e_Ret.SMART_ABSENT.getValue(),
                 sc.resetEmv(GEDI_SMART_e_Slot.SAM_1.getValue(), V5, new byte[33], len, type));
    assertEquals(GEDI_e_Ret.SMART_ABSENT.getValue(), sc.powerOff(GEDI_SMART_e_Slot.SAM_2.getValue()));
    // A buffer too small for the ATR gives SMART_ERROR, with the length already written.
    assertEquals(GEDI_e_Ret.SMART_ERROR.getValue(), sc.resetEmv(USER, V5, new byte[2], len, type));
    // The length is written even though the buffer cannot hold the ATR, while type keeps its -1
    // seed.
    assertEquals(SmartCardDevice.ATR.length, len[0]);
    assertEquals(-1, type[0]);
  }

  @Test
  public void keyPresenceEncryptStore() {
    KmsDevice kms = new KmsDevice();
    byte[] key = new byte[16];
    Arrays.fill(key, (byte) 0x11);
    key[15] = 0x22;
    // With a null KCV the key is saved without a check, but a KCV that does not match is refused
    // as KMS_INVALID_KCV.
    assertEquals(OK, kms.saveKey(TDES, DATA, 3, key, null));
    assertEquals(OK, kms.checkKeyPresence(TDES, DATA, 3));
    // Slot 3 was saved and slot 4 was not, so the presence check gives TEST_FAIL.
    assertEquals(GEDI_e_Ret.TEST_FAIL.getValue(), kms.checkKeyPresence(TDES, DATA, 4));
    assertEquals(GEDI_e_Ret.KMS_INVALID_KCV.getValue(), kms.saveKey(TDES, DATA, 4, key, new byte[] {1, 2, 3}));

    // Exactly 16 bytes, which is two TDES blocks, so no padding is involved.
    byte[] plain = "16 bytes of data".getBytes();
    byte[] enc = new byte[16];
    int[] encLen = {0};
    byte[] ksn = new byte[10];
    assertEquals(OK, kms.encryptDataToBuffers(GEDI_KMS_e_OP.ENCRYPT.getValue(), TDES, 3,
                                              GEDI_KMS_e_EncMode.CBC.getValue(), plain, null, null, enc, encLen, ksn));
    assertEquals(16, encLen[0]);
    assertFalse(Arrays.equals(plain, enc));
    // The KSN buffer is left all zero for a TDES key.
    assertArrayEquals(new byte[10], ksn);
    byte[] dec = new byte[16];
    // Decrypting with the same slot and mode gives back the original plaintext.
    assertEquals(OK, kms.encryptDataToBuffers(GEDI_KMS_e_OP.DECRYPT.getValue(), TDES, 3,
                                              GEDI_KMS_e_EncMode.CBC.getValue(), enc, null, null, dec, encLen, ksn));
    assertArrayEquals(plain, dec);
    // An output buffer shorter than the result ends as KMS_ERROR.
    assertEquals(GEDI_e_Ret.KMS_ERROR.getValue(),
                 kms.encryptDataToBuffers(GEDI_KMS_e_OP.ENCRYPT.getValue(), TDES, 3,
                                          GEDI_KMS_e_EncMode.ECB.getValue(), plain, null, null, new byte[8], encLen, ksn));
  }
}
