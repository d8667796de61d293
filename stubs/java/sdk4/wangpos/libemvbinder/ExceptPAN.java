package sdk4.wangpos.libemvbinder;

// Stand-in for the EMV kernel library's except-PAN list client: connects on its own thread
// (emv.binder.ExceptPanConnector) to the service's except-PAN binder.

import android.content.Context;

import emv.binder.ExceptPanConnector;

import wangpos.sdk4.emv.IExceptPANInterface;

public class ExceptPAN extends EmvBinder {

    public volatile IExceptPANInterface mIExceptPANInterface;

    public ExceptPAN(Context context) {
        new Thread(new ExceptPanConnector(this, context)).start();
    }
}
