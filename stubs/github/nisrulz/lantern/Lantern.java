// Stand-in for the torch library github.nisrulz.lantern, which is not served here. It drives the
// torch of the first camera with a flash through CameraManager.
package github.nisrulz.lantern;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class Lantern {

    private final CameraManager cameraManager;
    private String cameraId;

    public Lantern(Activity activity) {
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Finds a camera with a flash; says whether there is one. */
    public boolean initTorch() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            // no camera to be had: no flash
        }
        return false;
    }

    public void enableTorchMode(boolean on) {
        setOn(on);
    }

    public void setOn(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            // the camera is busy or gone: the torch stays as it was
        }
    }
}
