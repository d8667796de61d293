// Stand-in for the camera stack's camera handler: only its preview frame listener is used.
package com.jalmetro.AP80.camerahelper.common;

public abstract class AbstractUVCCameraHandler {

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] nv21Yuv);
    }
}
