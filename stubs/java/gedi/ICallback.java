// Stand-in for a callback interface of the device's base service: IBaseService only sends its
// binder across, so it holds no member of its own.
package gedi;

import android.os.IInterface;

public interface ICallback extends IInterface {
}
