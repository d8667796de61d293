/*
 * Lazily created singleton that opens the camera barcode scanner through an ActivityResultLauncher
 * handed in with setLauncher.
 */
package daldanor.pdv;

import androidx.activity.result.ActivityResultLauncher;

import com.journeyapps.barcodescanner.ScanOptions;

public class DaldanorScannCamera {
    private static DaldanorScannCamera instance;
    private ActivityResultLauncher<ScanOptions> launcher;

    /**
     * Created on the first call; later calls share the same object and its launcher.
     */
    public static DaldanorScannCamera getInstance() {
        if (instance == null) {
            instance = new DaldanorScannCamera();
        }
        return instance;
    }

    public void setLauncher(ActivityResultLauncher<ScanOptions> launcher) {
        this.launcher = launcher;
    }

    /**
     * setLauncher must be called first, otherwise launcher is null and this throws; scans use
     * camera id 0 with orientation locked.
     */
    public void iniciaLeitura() {
        ScanOptions options = new ScanOptions();
        options.setCameraId(0);
        options.setOrientationLocked(true);
        launcher.launch(options);
    }
}
