// Stand-in for the camera stack's preview view interface and its surface callback.
package com.jalmetro.AP80.camerahelper.widget;

import android.view.Surface;

public interface CameraViewInterface {

    void setCallback(Callback callback);

    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }
}
