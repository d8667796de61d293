package wangpos.sdk4.emv;

// Stand-in for the EMV kernel service's except-PAN list interface (an AIDL interface). Nothing here
// calls its operations, so it only carries the binder. In-process only, no proxy.

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IExceptPANInterface extends IInterface {

    abstract class Stub extends Binder implements IExceptPANInterface {
        private static final String DESCRIPTOR = "wangpos.sdk4.emv.IExceptPANInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IExceptPANInterface asInterface(IBinder obj) {
            return obj == null ? null : (IExceptPANInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
