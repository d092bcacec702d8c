/*
 * Turns sensor orientation readings into the JPEG rotation for the active camera and writes it
 * into the camera parameters, so captured photos carry the device's current angle.
 */
package us.privovo.Anonytext.chat;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

class CameraOrientationListener extends OrientationEventListener {
    CameraOrientationListener(CameraActivity activity, Context context, int rate){
        super(context, rate);
        this.activity = activity;
    }

    final CameraActivity activity;

    @Override
    public void onOrientationChanged(int orientation) {
        // adjust device orientation to camera orientation
        if (orientation != ORIENTATION_UNKNOWN){
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(activity.getCameraId(), info);
            // set rotation angle to rotate the output jpeg
            int rotation = (orientation + 45) / 90 * 90;
            // adjust rotation angle for front camera
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                // The front camera is mirrored, so the device angle is subtracted. For example,
                // sensor 270 and device 90 give (270-90+360)%360 = 180, and the +360 keeps the
                // result non-negative.
                rotation = (info.orientation - rotation + 360) % 360;
            }else{
                // For example, sensor 90 and device 270 give (90+270)%360 = 0.
                rotation = (info.orientation + rotation) % 360;
            }
            // pass rotation angle to camera activity
            if (activity.camera != null){
                try {
                    Camera.Parameters parameters = activity.camera.getParameters();
                    parameters.setRotation(rotation);
                    activity.camera.setParameters(parameters);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
