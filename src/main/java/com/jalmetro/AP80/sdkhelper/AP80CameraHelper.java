/*
 * Keeps a single shared helper that turns frames from a USB (UVC) camera preview into decoded
 * barcode text. initContext must run first, with a Context that is an Activity. openCamera then
 * attaches the texture view, starts USB monitoring and registers a per-frame listener that sends
 * each NV21 frame to decode. decode first reads the frame's luminance directly with ZXing and, if
 * that finds nothing, retries on a JPEG-converted bitmap. Results go to the ResultCallback and
 * into scan_result, which callers can poll along with camera_status until closeCamera releases
 * everything.
 */
package com.jalmetro.AP80.sdkhelper;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Surface;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalmetro.AP80.camerahelper.DecodeHandler;
import com.jalmetro.AP80.camerahelper.UVCCameraHelper;
import com.jalmetro.AP80.camerahelper.common.AbstractUVCCameraHandler;
import com.jalmetro.AP80.camerahelper.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.io.ByteArrayOutputStream;

public class AP80CameraHelper implements CameraViewInterface.Callback {

    static {
            System.loadLibrary("jpeg-turbo1500");
            System.loadLibrary("TxtOverlay");
            System.loadLibrary("usb100");
            System.loadLibrary("Utils");
            System.loadLibrary("uvc");
            System.loadLibrary("UVCCamera");
    }

    private static AP80CameraHelper mHlper = new AP80CameraHelper();

    private String TAG = AP80CameraHelper.class.getName();
    private UVCCameraHelper mCameraHelper;
    private ResultCallback mCallback;
    private CameraViewInterface mUVCCameraView;
    private boolean isRequest;
    private QRCodeReader qrCodeReader;
    private boolean isPreview;
    private boolean sw_decode = true;
    /**
     * Holds the last decoded text; "" means nothing decoded yet or cleared by closeCamera.
     */
    private String scan_result = "";

    private static final int CAMERA_STATUS_OPEN = 1; //相机已开
    private static final int CAMERA_STATUS_CLOSE = 2; //相机未开
    private static final int CAMERA_STATUS_CONNECT = 3; //相机连接时
    private int camera_status = CAMERA_STATUS_CLOSE;

    public static AP80CameraHelper getInstance() {
        return mHlper;
    }

    

    private Context mContext;
    private boolean isOpen = false;

    /**
     * While the camera is open this returns early, so the stored context cannot be swapped until
     * closeCamera resets isOpen.
     */
    public void initContext(Context context) {
        if (isOpen) {
            return;
        }
        mContext = context;
        new Instrumentation();
        // step.1 initialize UVCCameraHelper
        mCameraHelper = UVCCameraHelper.getInstance();
        // Sets the frame format before openCamera initializes the USB monitor, which needs the
        // helper obtained here.
        mCameraHelper.setDefaultFrameFormat(1);
    }

    public void setResultCallback(ResultCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Returns early without a context (initContext not called) or a view. mContext is cast to
     * Activity, so a non-Activity context throws ClassCastException here.
     */
    public void openCamera(UVCCameraTextureView camView) {
        if (mContext == null || camView == null) {
            return;
        }

        if (isOpen) {
            return;
        }
        isOpen = true;
        mUVCCameraView = camView;
        mUVCCameraView.setCallback(this);

        mCameraHelper.initUSBMonitor((Activity) mContext, mUVCCameraView, listener);
        mCameraHelper.registerUSB();

        // Called once per preview frame with NV21 bytes; all scanning happens on this path.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                decode(nv21Yuv, 600, 600);
            }
        });

        camera_status = CAMERA_STATUS_OPEN;
    }

    /**
     * Clears the frame listener before release so no further frames reach decode, and drops the
     * previous scan result.
     */
    public void closeCamera() {
        isRequest = false;
        isOpen = false;
        mCameraHelper.setOnPreviewFrameListener(null);
        mCameraHelper.release();
        mUVCCameraView = null;
        camera_status = CAMERA_STATUS_CLOSE;
        scan_result = "";
    }

    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            Log.d(TAG, "Attach device");
            Log.i(TAG, "onAttachDev");

            if (mCameraHelper != null) {
                // Asks for USB permission for device index 0 as soon as any device attaches.
                mCameraHelper.requestPermission(0);
            }

            camera_status = CAMERA_STATUS_OPEN;
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            Log.d(TAG, "Detteach device");
            camera_status = CAMERA_STATUS_CLOSE;
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            Log.d(TAG, "Connect to device");
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
        }
    };


    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        Log.i(TAG, "onSurfaceCreated mCameraHelper.requestPermission");
        isPreview = true;
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Stops preview only if this view started it and the camera is still open.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    private Result binaryResult;

    private void decode(byte[] date, int width, int height) {

        MultiFormatReader multiFormatReader = new MultiFormatReader();
        qrCodeReader = new QRCodeReader();

        // The luminance source is built for a fixed 640x480 frame, the size the JPEG fallback
        // below also assumes.
        PlanarYUVLuminanceSource source = DecodeHandler.buildLuminanceSource(date, 640, 480);

        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                Result result = multiFormatReader.decode(bitmap);

                // Cleared only after a successful decode, so a frame with no code
                // (ReaderException) leaves the previous result in place unless the fallback finds
                // one.
                scan_result = "";

                if (result != null) {
                    if (!String.valueOf(result).equals("")) {
                        if (mCallback != null) {
                            mCallback.onResult(result.getText());
                        }

                        scan_result = result.getText();
                    }
                }
            } catch (ReaderException ignored) {

                // Fallback: compresses the full 640x480 NV21 frame to JPEG at quality 100, decodes
                // it to an ARGB bitmap and scans that; the bitmap is recycled right after.
                YuvImage image = new YuvImage(date, ImageFormat.NV21, 640, 480, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, 640, 480), 100, out);
                byte[] bytes = out.toByteArray();
                Bitmap bitmap_jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                getFromQRCode(bitmap_jpeg);
                bitmap_jpeg.recycle();
            } finally {
                // Resets the reader whether decoding succeeded or threw.
                multiFormatReader.reset();
            }
        }
    }

    private void getFromQRCode(Bitmap babtmap) {

        // Copies every pixel into an int array, e.g. 640 x 480 = 307200 entries, as
        // RGBLuminanceSource expects.
        int width = babtmap.getWidth();
        int height = babtmap.getHeight();
        int[] pixels = new int[width * height];
        babtmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();

        try {

            Result results = reader.decode(bitmap);

            if (results != null) {
                if (mCallback != null) {
                    mCallback.onResult(results.getText());
                }

                scan_result = results.getText();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getScanResults() {
        return scan_result;
    }

    public int getCameraStatus() {
        return camera_status;
    }

    public interface ResultCallback {
        void onResult(String str);
    }
}
