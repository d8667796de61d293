// Stand-in for the USB (UVC) camera helper. There is no USB camera here: the stand-in camera is
// attached and previewing once the USB monitor is registered, and the NV21 frames a run hands to
// deliverFrame reach the preview frame listener as a camera's preview frames would.
package com.jalmetro.AP80.camerahelper;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.jalmetro.AP80.camerahelper.common.AbstractUVCCameraHandler;
import com.jalmetro.AP80.camerahelper.widget.CameraViewInterface;

public class UVCCameraHelper {
    private static final UVCCameraHelper INSTANCE = new UVCCameraHelper();
    private OnMyDevConnectListener devListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener frameListener;
    private boolean previewing;
    private boolean opened;

    public static UVCCameraHelper getInstance() {
        return INSTANCE;
    }

    /** Frames are handed in as NV21 whatever the format asked for. */
    public void setDefaultFrameFormat(int format) {
    }

    public synchronized void initUSBMonitor(Activity activity, CameraViewInterface view, OnMyDevConnectListener listener) {
        devListener = listener;
    }

    public synchronized void registerUSB() {
        previewing = true;
    }

    /** Permission is granted at once: the camera opens and the listener hears of it. */
    public void requestPermission(int index) {
        OnMyDevConnectListener listener;
        synchronized (this) {
            opened = true;
            listener = devListener;
        }
        if (listener != null) {
            listener.onConnectDev(null, true);
        }
    }

    public synchronized boolean isCameraOpened() {
        return opened;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized void release() {
        previewing = false;
        opened = false;
        devListener = null;
    }

    public synchronized void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        frameListener = listener;
    }

    /** Hands one preview frame (NV21) to the frame listener while the preview runs. */
    public void deliverFrame(byte[] nv21) {
        AbstractUVCCameraHandler.OnPreViewResultListener listener;
        synchronized (this) {
            listener = previewing ? frameListener : null;
        }
        if (listener != null) {
            listener.onPreviewResult(nv21);
        }
    }

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }
}
