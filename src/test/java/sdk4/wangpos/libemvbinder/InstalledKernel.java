package sdk4.wangpos.libemvbinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.shadows.ShadowApplication;

import wangpos.sdk4.emv.EmvKernelService;

/** Installs the EMV kernel service stand-in for the application and drops any earlier connection. */
public final class InstalledKernel {

    private InstalledKernel() {
    }

    public static EmvKernelService install(Application app) {
        EmvKernelService service = new EmvKernelService();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(EmvBinder.SERVICE);
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindService(EmvBinder.SERVICE, service.onBind(null));
        // the service connects while bindService runs, as when it is already up
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        EmvBinder.mBinderPool = null;
        return service;
    }
}
