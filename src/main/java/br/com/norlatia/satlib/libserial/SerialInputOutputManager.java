package br.com.norlatia.satlib.libserial;

/**
 * Keeps a port's session alive on an executor thread until stop(). It reads nothing itself: the
 * native driver reads the port through DLLSATSERIAL.readserial, so a reader here would take its
 * bytes away.
 */
public class SerialInputOutputManager implements Runnable {

    private final Listener mListener;
    private boolean mStop = false;

    public interface Listener {
        public void onNewData(byte[] data);

        public void onRunError(Exception e);
    }

    public SerialInputOutputManager(UsbPrinterPort driver, Listener listener) {
        mListener = listener;
    }

    /**
     * Also ends a manager that is still queued behind another one.
     */
    public synchronized void stop() {
        mStop = true;
        notifyAll();
    }

    public synchronized void run() {
        try {
            while (!mStop) {
                wait();
            }
        } catch (InterruptedException e) {
            mListener.onRunError(e);
        }
    }
}
