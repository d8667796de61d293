/*
 * Wraps a BaseServiceBinder in its IBaseService interface under Robolectric, calls exchangeData
 * with input arrays and caller-allocated output arrays, checks the result and both outputs, then
 * registers a callback and checks that its binder lands in the binder's callback list.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IBaseServiceTest {

  @Test(timeout = 60000)
  public void callWithInAndOutArguments() throws RemoteException {
    BaseServiceBinder binder = new BaseServiceBinder();
    IBaseService service = IBaseService.BaseServiceStub.asInterface(binder);
    assertSame(binder, service.asBinder());

    byte[] outData = new byte[6];
    int[] outStatus = new int[4];
    // Expected: the 4-byte and 1-byte inputs are joined into outData, leaving its sixth byte 0.
    // outStatus begins with that count, 5, then the first three ints. The result, 1015, adds the
    // five int arguments and 5.
    int result = service.exchangeData(1000, 2, 3, new byte[] {1, 2, 3, 4}, 4, new byte[] {9}, 1, outData,
                                      outStatus);
    assertEquals(1000 + 2 + 3 + 4 + 1 + 5, result);
    assertArrayEquals(new byte[] {1, 2, 3, 4, 9, 0}, outData);
    assertArrayEquals(new int[] {5, 1000, 2, 3}, outStatus);

    IBinder cb = new Binder();
    service.registerCallback(1, () -> cb);
    assertSame(cb, binder.getCallbacks().get(0));
  }
}
