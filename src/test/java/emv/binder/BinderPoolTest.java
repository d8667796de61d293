package emv.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

import sdk4.wangpos.libemvbinder.EmvBinder;
import sdk4.wangpos.libemvbinder.ExceptPAN;
import sdk4.wangpos.libemvbinder.InstalledKernel;
import wangpos.sdk4.emv.EmvKernelService;
import wangpos.sdk4.emv.IBinderPool;

/**
 * Tests that EmvBinder connects to the kernel's binder pool, whose service InstalledKernel.install
 * sets up in the test app. getInstance must leave the binder connected to the service's own pool
 * binder, and a binderDied call must bind again and keep the same instance. The latch that waiting
 * callers block on must be released only after mBinderConnected is set. ExceptPAN must get its
 * interface from the pool on its own thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderPoolTest {

    private Application app;
    private EmvKernelService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new service for each test; its onBind result is the binder the assertions expect the
        // app to reach.
        service = InstalledKernel.install(app);
    }

    @Test(timeout = 10000)
    public void connectsTheKernelsBinderPool() throws Exception {
        EmvBinder binder = EmvBinder.getInstance(app);

        assertTrue(binder.mBinderConnected);
        assertSame(service.onBind(null), EmvBinder.mBinderPool.asBinder());
    }

    @Test(timeout = 10000)
    public void reconnectsWhenTheServiceDies() {
        EmvBinder binder = EmvBinder.getInstance(app);

        binder.mBinderPoolDeathRecipient.binderDied();

        // Two bound connections: the first bind and the one made after the death.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(binder.mBinderConnected);
        assertSame(service.onBind(null), EmvBinder.mBinderPool.asBinder());
        // The reconnect keeps the singleton instead of making a new one.
        assertSame(binder, EmvBinder.getInstance(app));
    }

    @Test
    public void releasesWaitersOnlyOnceConnected() {
        // An anonymous subclass, so an instance is made directly instead of through getInstance.
        EmvBinder binder = new EmvBinder() {
        };
        boolean[] connectedOnRelease = new boolean[1];
        // Records mBinderConnected at the moment countDown runs, which shows whether the flag was
        // set before waiters are released.
        binder.mCountDownLatch = new CountDownLatch(1) {
            @Override
            public void countDown() {
                connectedOnRelease[0] = binder.mBinderConnected;
                super.countDown();
            }
        };

        new BinderPoolConnection(binder).onServiceConnected(EmvBinder.SERVICE, service.onBind(null));

        assertTrue(connectedOnRelease[0]);
        // The latch was counted down once, to zero.
        assertEquals(0, binder.mCountDownLatch.getCount());
    }

    @Test(timeout = 10000)
    public void exceptPanConnectsOnItsOwnThread() throws Exception {
        ExceptPAN pan = new ExceptPAN(app);
        // ExceptPAN connects on its own thread, so the test polls until the field is set; the test
        // timeout bounds the wait.
        while (pan.mIExceptPANInterface == null)
            Thread.sleep(10);

        IBinderPool pool = IBinderPool.Stub.asInterface(service.onBind(null));
        // The pool must return a binder for code 4, and it must be the same one ExceptPAN holds.
        assertNotNull(pool.queryBinder(4));
        assertSame(pool.queryBinder(4), pan.mIExceptPANInterface.asBinder());
    }
}
